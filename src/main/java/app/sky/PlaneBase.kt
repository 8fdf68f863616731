package app.sky

import app.sky.planes.PlaneBox
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import skyview.SkyLayer

/**
 * A sky layer where a plane (the art's symbol "plane") flies: its first child is the box the
 * flights cross, which a subclass lays out in onLayout. While the layer is active and plays, the
 * ticker moves the plane.
 */
abstract class PlaneBase(sky: Sky) : SkyLayer(sky) {
    /**
     * Runs on every ticker tick, but moves the plane only while the layer is both active and
     * playing, so a paused sky holds it still.
     */
    private val tickListener = EventListener<Event> {
        if (isActive() && isPlay()) (getChildAt(0) as PlaneBox).tick(sky.getLandscape().context.renderer.ticker.delta)
    }

    init {
        // Child 0 must stay the PlaneBox, because the tick listener casts it.
        addChild(PlaneBox(sky.buildDobForKey("plane")))
        sky.getLandscape().context.renderer.ticker.onTick.add(tickListener)
    }

    protected abstract fun onLayout()

    override fun onUpdate() {
        onLayout()
    }

    override fun doDispose() {
        // The listener was added in init; removing it here keeps ticks from reaching a disposed
        // layer.
        sky.getLandscape().context.renderer.ticker.onTick.remove(tickListener)
        super.doDispose()
    }
}
