package rs.lib.mp.pixi

object PixiUtil {
    /** Writes the object's unscaled size into out: a container's children bounds, else its own size. */
    @JvmStatic
    fun measureSize(dob: DisplayObject, out: PixiPoint) {
        if (dob is DisplayObjectContainer) {
            // Children's bounds in the container's own space, so its own scale does not apply, and
            // hidden children do not count.
            val bounds = DisplayBounds.compute(dob)
            out.x = bounds.width
            out.y = bounds.height
        } else {
            out.x = dob.width
            out.y = dob.height
        }
    }

    /** The object's unscaled width (see measureSize). */
    @JvmStatic
    fun measureWidth(dob: DisplayObject): Float {
        // A new point each call, so nothing is shared between calls.
        val size = PixiPoint()
        measureSize(dob, size)
        return size.x
    }
}
