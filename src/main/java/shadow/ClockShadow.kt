package shadow

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.ShadowData

/**
 * The shadow that the clock's handles cast on the face, from the sun's shadow data: its offset (in
 * handle heights) and darkness. While visible it follows the context's changes; reset takes the
 * current data at once.
 */
class ClockShadow(private val data: ShadowData, private val context: LandscapeContext) {
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set
    var alpha = 0f
        private set
    private var visible = false

    private val contextListener = EventListener<DeltaEvent> { reset() }

    fun setVisible(value: Boolean) {
        if (visible == value) return
        visible = value
        if (value) {
            context.onChange.add(contextListener)
            reset()
        } else {
            context.onChange.remove(contextListener)
        }
    }

    fun reset() {
        offsetX = data.dx * HANDLE_HEIGHT
        offsetY = data.dy * HANDLE_HEIGHT
        alpha = if (visible) data.alpha else 0f
    }

    fun dispose() {
        context.onChange.remove(contextListener)
    }

    companion object {
        /** How far the handles stand above the face, in pixels. */
        const val HANDLE_HEIGHT = 3f
    }
}
