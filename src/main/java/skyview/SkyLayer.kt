package skyview

import app.sky.Sky
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.gl.ui.Container
import skymodel.SkyModel
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * A layer the sky draws over the landscape's sky, sized by the sky to its width and its height
 * down to the horizon. While active (shown) it updates itself in onUpdate when asked to
 * (requestUpdate) or resized; it hears the sky model's changes and the play state.
 */
abstract class SkyLayer(val sky: Sky) : Container() {
    private var active = false

    fun getLandscapeContext(): LandscapeContext = sky.context

    fun getModel(): SkyModel = sky.getModel()

    fun isPlay(): Boolean = sky.isPlay

    open fun isActive(): Boolean = active

    /** The layer is updated on the next frame. */
    fun requestUpdate() {
        invalidate()
    }

    /**
     * A hidden layer skips its update. onVisibilityChanged(true) requests one, so the layer
     * catches up when it is shown again.
     */
    override fun doLayout() {
        if (isActive()) onUpdate()
    }

    protected abstract fun onUpdate()

    /** The layer is shown or hidden: shown, it becomes active and updates. */
    open fun onVisibilityChanged(visible: Boolean) {
        // This is set before requestUpdate, so the layout that follows runs onUpdate.
        active = visible
        isVisible = visible
        if (visible) requestUpdate()
    }

    open fun onModelDelta(event: DeltaEvent) {
    }

    open fun onPlayChanged(play: Boolean) {
    }
}
