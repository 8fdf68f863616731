package shadow

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.ShadowData

/**
 * The shadow that the clock's handles cast on the face, from the sun's shadow data: the clock shows
 * and hides it with itself and resets it on a touch. Nothing of the clock draws it, so it holds no
 * values.
 */
class ClockShadow(data: ShadowData, context: LandscapeContext) {
    /**
     * Like reset and dispose, this does nothing and leaves no state behind.
     */
    fun setVisible(value: Boolean) {
    }

    fun reset() {
    }

    fun dispose() {
    }
}
