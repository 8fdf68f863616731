package rs.lib.mp.pixi

/** Sizes of display objects as drawn (scale included). */
object DisplayUtil {
    /**
     * The absolute scale counts, so a mirrored node has a positive width.
     */
    @JvmStatic
    fun getWidth(dob: DisplayObject): Float = dob.width

    @JvmStatic
    fun getHeight(dob: DisplayObject): Float = dob.height
}
