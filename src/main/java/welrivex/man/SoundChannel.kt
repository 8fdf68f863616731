package welrivex.man

import rs.lib.mp.pixi.PixiPoint
import sound.SoundManager

/** A man's own sounds: they play from where he is, while the channel is enabled. */
class SoundChannel(private val man: Man) {
    private var enabled = true

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean = enabled

    fun play(name: String) {
        if (!enabled) return
        // Without a sound manager nothing plays.
        val manager = man.landscapeView.context.getSoundManager() ?: return
        // Pan from his x in the landscape view, taken at his origin point.
        val pan = man.landscapeView.toPan(man.landscapeView.globalToLocal(man.localToGlobal(PixiPoint())).x)
        manager.play("yolib/$name", SoundManager.generalVolume(), pan, 0)
    }
}
