package color

/**
 * Colour transforms as float arrays of eight: the first four multiply red, green, blue and alpha,
 * the next four are added to them.
 */
object ColorTransformUtil {
    /** The transform that leaves colours as they are. */
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
}
