/*
 * Height map for the landscape that adds a depth-based correction to the base adjustY below a y
 * threshold. It reruns its own onChange whenever the landscape view changes, so anything that
 * depends on heights can recompute.
 */
package americana

import math.MathUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import terrain.HeightMap
import yo.lib.mp.gl.landscape.core.LandscapeView

class HeightAdjustedGround(private val landscapeView: LandscapeView) : HeightMap() {

    /**
     * Below the threshold the ground is shifted by the parallax difference
     * between distance 220 and a distance interpolated towards 275.
     */
    override fun adjustY(x: Float, y: Float): Float {
        val dy = super.adjustY(x, y)
        val scale = this.landscapeView.vectorScale
        val adjustStartThreshold = 975 * scale
        // At or above the threshold (975 * scale, about 1040 at scale 1.0666667) the base value is
        // returned unchanged.
        if (y <= adjustStartThreshold) return dy

        val x1 = landscapeView.projectDistance(220f)
        // Per the argument order, y is mapped from the range threshold to 1095 * scale onto
        // distances 220 to 275; the result is then projected like distance 220 and their y
        // difference is added.
        val sx = MathUtils.map(y, adjustStartThreshold, scale * 1095f, 220f, 275f)
        val x2 = landscapeView.projectDistance(sx)
        return dy + (x2.y - x1.y)
    }

    /**
     * Declared before the init block so it is already assigned when init registers it, since
     * Kotlin runs initializers in source order.
     */
    private val listener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            onChange.dispatch(null)
        }
    }

    init {
        landscapeView.onViewChange.add(listener)
    }

    /**
     * Unregisters from the view so the view no longer holds this height map.
     */
    override fun removeListener() {
        landscapeView.onViewChange.remove(listener)
    }
}
