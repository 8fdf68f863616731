package color

/**
 * Colour transforms as float arrays of eight: the first four multiply red, green, blue and alpha,
 * the next four are added to them.
 */
object ColorTransformUtil {
    /** The transform that leaves colours as they are. */
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    @JvmStatic
    fun createColorTransform(): FloatArray = create()

    /** Makes the transform the colour 0xRRGGBB at the given strength: 0 is dark, 1 the full colour. */
    @JvmStatic
    fun tint(ct: FloatArray, color: Int, strength: Float) {
        // E.g. 0xFF8000 at strength 0.5 gives multipliers 0.5, about 0.25 and 0.
        ct[0] = (color shr 16 and 0xff) / 255f * strength
        ct[1] = (color shr 8 and 0xff) / 255f * strength
        ct[2] = (color and 0xff) / 255f * strength
        ct[3] = 1f
        // Offsets are cleared, so the tint replaces whatever the transform held.
        for (i in 4..7) ct[i] = 0f
    }
}
