package rs.lib.mp.pixi

object DisplayObjectUtil {
    /** Gives the display object its own copy of the transform, so the caller may reuse its array. */
    @JvmStatic
    fun setColorTransform(dob: DisplayObject?, ct: FloatArray) {
        dob ?: return
        // Reuses the node's own array when the length matches, so repeated calls do not allocate a
        // new one.
        val own = dob.colorTransform?.takeIf { it.size == ct.size } ?: FloatArray(ct.size)
        ct.copyInto(own)
        dob.colorTransform = own
    }

    /** The size of the display object on its parent, into the point. */
    @JvmStatic
    fun measure(dob: DisplayObject, size: PixiPoint) {
        // Scaled sizes, as getWidth and getHeight give them.
        size.x = dob.width
        size.y = dob.height
    }

    /** The same as measure. */
    @JvmStatic
    fun getSize(dob: DisplayObject, size: PixiPoint) = measure(dob, size)
}

/** Gives the display object, when there is one, its own copy of the colour transform. */
fun setDobColorTransform(dob: DisplayObject?, ct: FloatArray) = DisplayObjectUtil.setColorTransform(dob, ct)
