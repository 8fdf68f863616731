package math

import kotlin.math.sqrt

/** Small math helpers of the landscapes. Directions: 1 left, 2 right, 3 away (larger z), 4 near. */
object MathUtils {
    /** -1 for a leftward or nearing direction, 1 otherwise. */
    @JvmStatic
    fun directionSign(direction: Int): Float = if (direction == 1 || direction == 4) -1f else 1f

    /**
     * Codes other than 1 to 4 are returned unchanged.
     */
    @JvmStatic
    fun flipDirection(direction: Int): Int = when (direction) {
        1 -> 2
        2 -> 1
        3 -> 4
        4 -> 3
        else -> direction
    }

    @JvmStatic
    fun oppositeDirection(direction: Int): Int = flipDirection(direction)

    @JvmStatic
    fun min(a: Float, b: Float): Float = kotlin.math.min(a, b)

    @JvmStatic
    fun max(a: Float, b: Float): Float = kotlin.math.max(a, b)

    @JvmStatic
    fun min(a: Double, b: Double): Double = kotlin.math.min(a, b)

    /** The nearest int, halves rounded up. */
    @JvmStatic
    fun roundToInt(value: Float): Int = Math.round(value)

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = kotlin.math.max(min, kotlin.math.min(max, value))

    /** Maps value from the range a..b onto c..d, kept within c..d. */
    @JvmStatic
    fun map(value: Float, a: Float, b: Float, c: Float, d: Float): Float =
        clamp(c + (d - c) * (value - a) / (b - a), kotlin.math.min(c, d), kotlin.math.max(c, d))

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    @JvmStatic
    fun clamp01(value: Float): Float = clamp(value, 0f, 1f)

    /** The same angle in -PI..PI. */
    @JvmStatic
    fun normalizeRadian(radian: Float): Float {
        // Works in double before narrowing to float. Example: 3·PI/2 gives -PI/2.
        var result = ((radian + Math.PI) % (2 * Math.PI)).toFloat()
        // % keeps the sign of the dividend, so negative angles need a full turn added.
        if (result < 0f) result += (2 * Math.PI).toFloat()
        return (result - Math.PI).toFloat()
    }

    /** The smaller of the two: a value kept within a limit. */
    @JvmStatic
    fun limit(a: Long, b: Long): Long = kotlin.math.min(a, b)

    /** Maps value from a..b onto c..d, clamped to c..d. */
    @JvmStatic
    fun interpolate(value: Float, a: Float, b: Float, c: Float, d: Float): Float {
        // When a equals b the range is empty, so the result steps: below a gives c, otherwise d.
        if (a == b) return if (value < a) c else d
        val t = ((value - a) / (b - a)).coerceIn(0f, 1f)
        return c + t * (d - c)
    }

    /** Eases a value toward its limit: near linear when small, saturating at the range. */
    @JvmStatic
    fun ease(value: Float, range: Float): Float = kotlin.math.sign(value) * range * (1f - kotlin.math.exp(-kotlin.math.abs(value) / range))
}
