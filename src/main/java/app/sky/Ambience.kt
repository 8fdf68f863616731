package app.sky

import sound.Sound
import sound.SoundLoops
import skyview.SkyLayer

/** The sound of the sky a layer brings: a loop that plays while the layer plays. */
class Ambience(layer: SkyLayer) {
    /**
     * Made at construction, so each ambience owns one loop, which dispose releases.
     */
    private val sound: Sound = SoundLoops.create(layer.getLandscapeContext().soundManager, "yolib/sky_ambience_loop_1.ogg")

    fun setPlay(play: Boolean) {
        sound.setPlay(play)
    }

    fun dispose() {
        sound.setPlay(false)
        sound.dispose()
    }
}
