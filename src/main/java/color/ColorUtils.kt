package color

/**
 * Colour transforms as float arrays: multipliers r, g, b, a, then offsets r, g, b, a (0..1).
 */
object ColorUtils {
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /** Makes the transform a plain tint by the colour 0xRRGGBB. */
    @JvmStatic
    fun setColor(ct: FloatArray, rgb: Int) {
        ct[0] = (rgb shr 16 and 0xff) / 255f
        ct[1] = (rgb shr 8 and 0xff) / 255f
        ct[2] = (rgb and 0xff) / 255f
        ct[3] = 1f
        for (i in 4..7) ct[i] = 0f
    }

    /** Applies other after ct, in place in ct. */
    @JvmStatic
    fun concat(ct: FloatArray, other: FloatArray) {
        for (i in 0..3) {
            // ct then other maps x to (x·m1 + o1)·m2 + o2: offset o1·m2 + o2, multiplier m1·m2.
            ct[4 + i] = ct[4 + i] * other[i] + other[4 + i]
            ct[i] *= other[i]
        }
    }

    /** A new transform: a, then b. */
    @JvmStatic
    fun colorTransformOf(a: FloatArray, b: FloatArray): FloatArray = a.copyOf().also { concat(it, b) }

    @JvmStatic
    fun createColorTransform(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    @JvmStatic
    fun createIdentity(): FloatArray = createColorTransform()


    @JvmStatic
    fun identity(): FloatArray = createColorTransform()

    /**
     * Shift 16 reads red, 8 green, 0 blue.
     */
    private fun channel(color: Int, shift: Int): Float = ((color shr shift) and 0xff) / 255f

    /** Multiplies by the colour. */
    @JvmStatic
    fun tint(ct: FloatArray, color: Int) = mix(ct, color, 1f, 1f)

    @JvmStatic
    fun applyTint(ct: FloatArray, color: Int) = tint(ct, color)

    /** Multiplies by the colour, darkened by half. */
    @JvmStatic
    fun tintDark(ct: FloatArray, color: Int) = mix(ct, color, 1f, 0.5f)

    /** Moves white toward the colour by the amount. */
    @JvmStatic
    fun lightTint(ct: FloatArray, color: Int, amount: Float) = mix(ct, color, amount, 1f)

    /** Moves white toward the colour by the amount, and darkens it as much. */
    @JvmStatic
    fun darkTint(ct: FloatArray, color: Int, amount: Float) = mix(ct, color, amount, 1f - amount / 2f)

    private fun mix(ct: FloatArray, color: Int, amount: Float, light: Float) {
        for (i in 0..2) {
            val c = channel(color, 16 - 8 * i)
            // E.g. amount 0.5 on a zero channel gives 0.5; light then scales it, 0.5 halving it.
            ct[i] = (1f - amount + amount * c) * light
            ct[4 + i] = 0f
        }
        ct[3] = 1f
        ct[7] = 0f
    }

    /** The colour 0xRRGGBB with the alpha (0..1) in its top byte: 0xAARRGGBB. */
    @JvmStatic
    fun withAlpha(rgb: Int, alpha: Float): Int = (Math.round(alpha.coerceIn(0f, 1f) * 255) shl 24) or (rgb and 0xffffff)

    /**
     * Lights by the colour 0xRRGGBB, then pulls toward the ambient colour 0xAARRGGBB by its alpha
     * (0 leaves the light alone).
     */
    @JvmStatic
    fun tint(ct: FloatArray, color: Int, ambient: Int) {
        // ushr reads the top byte as 0..255 even when the int is negative.
        val amount = (ambient ushr 24) / 255f
        for (i in 0..2) {
            ct[i] = channel(color, 16 - 8 * i) * (1f - amount)
            // E.g. an ambient alpha of 0x80 keeps about half the light and adds about half the
            // ambient colour.
            ct[4 + i] = channel(ambient, 16 - 8 * i) * amount
        }
        ct[3] = 1f
        ct[7] = 0f
    }

    /** out = b applied after a. */
    @JvmStatic
    fun multiply(a: FloatArray, b: FloatArray, out: FloatArray) {
        for (i in 0..3) {
            val mul = a[i] * b[i]
            // Each channel reads only its own two entries before writing them, so out may be a or
            // b, as multiply(a, b) relies on.
            val off = a[4 + i] * b[i] + b[4 + i]
            out[i] = mul
            out[4 + i] = off
        }
    }

    @JvmStatic
    fun blend(a: FloatArray, b: FloatArray, out: FloatArray) = multiply(a, b, out)

    /** a = b applied after a. */
    @JvmStatic
    fun multiply(a: FloatArray, b: FloatArray) = multiply(a, b, a)

    /** Copies the transform from into to. */
    @JvmStatic
    fun copy(from: FloatArray, to: FloatArray) {
        // Copies all eight entries; both arrays need at least eight.
        from.copyInto(to, 0, 0, 8)
    }
}
