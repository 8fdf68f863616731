package app.sky.planes

import app.geom.Bounds
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import kotlin.math.hypot

/**
 * The box of a plane layer that a plane crosses on straight paths (PlaneGeometry). setBounds(x1,
 * y1, x2, y2) places the box at (x1, y1) of its layer; the flights keep within x2 - x1 across and
 * from the layer's top down to y2 (width and height). A path's points are relative to the box, so
 * the plane, its child, is placed on them. A path flown, the next one starts.
 */
class PlaneBox(private val plane: DisplayObject) : Container() {
    private var boxWidth = 0f
    private var boxHeight = 0f
    private val geometry = PlaneGeometry(this)
    private var path: Bounds? = null
    private var travelled = 0f

    /** Pixels a second. */
    var speed = 60f

    fun setBounds(x1: Float, y1: Float, x2: Float, y2: Float) {
        // The same bounds keep the current flight. Any change drops the path, so the next tick
        // starts one inside the new box.
        if (x == x1 && y == y1 && boxWidth == x2 - x1 && boxHeight == y2) return
        setPosition(x1, y1)
        boxWidth = x2 - x1
        boxHeight = y2
        path = null
    }

    override fun getWidth(): Float = boxWidth

    override fun getHeight(): Float = boxHeight

    fun tick(delta: Float) {
        // With no path, a new one is computed and the distance is reset; the plane is added on its
        // first flight.
        val path = this.path ?: geometry.computeBounds().also {
            this.path = it
            travelled = 0f
            if (plane.parent == null) addChild(plane)
        }
        travelled += speed * delta
        val length = hypot(path.x2 - path.x1, path.y2 - path.y1)
        // At the end the path is dropped and the plane stays put for this tick. A zero-length path
        // ends at once, so length is never divided by zero below.
        if (travelled >= length) {
            this.path = null
            return
        }
        // For example, after 60 travelled on a path 300 long, k is 0.2.
        val k = travelled / length
        plane.setPosition(path.x1 + (path.x2 - path.x1) * k, path.y1 + (path.y2 - path.y1) * k)
        // Mirrored while flying leftwards.
        plane.scaleX = if (path.x2 < path.x1) -1f else 1f
    }
}
