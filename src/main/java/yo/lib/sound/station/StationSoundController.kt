package yo.lib.sound.station

import sound.SoundPlayer
import wind.WindModel
import yo.lib.mp.gl.landscape.context.LandscapeContext
import kotlin.math.abs

/**
 * The station's ambient sound through the sound layer: a looped murmur of the station and a
 * looped wind whose volume follows the wind model's speed. Both play only while isPlay is set.
 */
open class StationSoundController(
    private val context: LandscapeContext,
    private val windModel: WindModel,
    private val ambientPath: String = AMBIENT
) {
    var isPlay = false
        /**
         * Java callers reach this setter as updatePlay.
         */
        @JvmName("updatePlay") set(value) {
            // An unchanged value returns early, so the players are not told to play again.
            if (field == value) return
            field = value
            update()
        }
    var ambient: SoundPlayer? = null
        private set
    var wind: SoundPlayer? = null
        private set

    private val onWindChange: (Any?) -> Unit = { updateWindVolume() }

    fun start() {
        // The murmur keeps a fixed volume of 0.3; only the wind's volume moves.
        ambient = SoundPlayer(context.soundManager, ambientPath).also { it.setVolume(0.3f) }
        wind = SoundPlayer(context.soundManager, WIND)
        // The listener reacts only to later changes, so the next line sets the starting volume.
        windModel.onChange.add(onWindChange)
        updateWindVolume()
        update()
    }

    private fun update() {
        // Before start both players are null and nothing happens. A value set early still takes
        // effect when start calls this.
        for (player in listOfNotNull(ambient, wind)) {
            player.setPaused(!isPlay)
            player.play()
        }
    }

    /** Silent in calm air, loudest from 10 m/s. */
    private fun updateWindVolume() {
        // A speed of -4 gives 0.4 × 0.5 = 0.2. From 10 m/s up the volume caps at 0.5.
        wind?.setVolume((abs(windModel.getSpeed()) / 10f).coerceAtMost(1f) * 0.5f)
    }

    fun dispose() {
        // Unsubscribe first so that a later wind change cannot reach a released player.
        windModel.onChange.remove(onWindChange)
        ambient?.release()
        wind?.release()
        ambient = null
        wind = null
    }

    companion object {
        const val AMBIENT = "station/station_ambient_loop"
        const val WIND = "ambient/wind_loop"
    }
}
