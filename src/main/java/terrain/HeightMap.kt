package terrain

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/**
 * The ground of a landscape: which depth (world z) stands at which height (y) of the view. Two
 * control points give the depth at two heights; between and beyond them the depth follows a straight
 * line, or, when smooth, the perspective curve that runs to the horizon. A subclass may move the
 * ground up or down at a point (adjustY); onChange tells that the ground moved.
 */
open class HeightMap {
    val onChange = EventDispatcher<Event>()
    /** World z for one unit of distance. */
    var depthFactor = 1f
    /**
     * By default y 0..1 maps to z 0..1, with the horizon at 0.
     */
    private var y1 = 0f
    private var z1 = 0f
    private var y2 = 1f
    private var z2 = 1f
    private var horizonY = 0f
    private var smooth = true

    /** The depths z1 and z2 of the ground at the heights y1 and y2. */
    fun setControlPoints(y1: Float, z1: Float, y2: Float, z2: Float) {
        this.y1 = y1
        this.z1 = z1
        this.y2 = y2
        this.z2 = z2
    }

    fun setHorizonY(y: Float) {
        horizonY = y
    }

    fun setSmooth(smooth: Boolean) {
        this.smooth = smooth
    }

    /** How far the ground at (x, y) is moved down from where the control points put it. */
    open fun adjustY(x: Float, y: Float): Float = 0f

    /** The depth of the ground seen at the height y of the view. */
    fun heightAt(y: Float): Float {
        val groundY = y - adjustY(0f, y)
        // Straight line: with y1=0, z1=0, y2=10, z2=100, a groundY of 5 gives 50. If y1 equals y2,
        // this divides by zero.
        if (!smooth) return z1 + (z2 - z1) * (groundY - y1) / (y2 - y1)
        // Perspective: the depth goes as 1 / (y - horizon), through both control points.
        val k1 = 1f / (y1 - horizonY)
        val k2 = 1f / (y2 - horizonY)
        val k = 1f / (groundY - horizonY)
        return z1 + (z2 - z1) * (k - k1) / (k2 - k1)
    }

    /** The height y of the view where the ground is at depth z: heightAt undone (its move by adjustY found by steps). */
    fun yAt(z: Float): Float {
        // f is the share of the way from z1 to z2. The smooth branch undoes the 1/(y - horizon)
        // interpolation.
        val f = (z - z1) / (z2 - z1)
        val groundY = if (smooth) horizonY + 1f / (1f / (y1 - horizonY) + f * (1f / (y2 - horizonY) - 1f / (y1 - horizonY))) else y1 + f * (y2 - y1)
        var y = groundY
        // Eight fixed-point steps solve y = groundY + adjustY(0, y). A ground with no adjustment
        // settles on the first step.
        repeat(8) { y = groundY + adjustY(0f, y) }
        return y
    }

    /** Stops hearing what moves the ground. */
    open fun removeListener() {
    }
}
