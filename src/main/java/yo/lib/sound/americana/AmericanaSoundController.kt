package yo.lib.sound.americana

import wind.WindModel
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.sound.station.StationSoundController

/** The town street's ambient sound: its own murmur loop and the wind, as at the station. */
class AmericanaSoundController(context: LandscapeContext, windModel: WindModel) :
    StationSoundController(context, windModel, AMBIENT) {

    /**
     * This goes through the isPlay setter, so repeating the current value does nothing and a
     * change re-pauses or resumes both loops.
     */
    fun setPlay(play: Boolean) {
        isPlay = play
    }

    companion object {
        const val AMBIENT = "americana/americana_ambient_loop"
    }
}
