package math

import kotlin.math.PI
import kotlin.math.cos

/** Easing and blending of values. */
object Interpolator {
    /**
     * The object itself, for Java callers that want an instance.
     */
    @JvmStatic
    val instance: Interpolator
        get() = this

    /**
     * When min exceeds max, the result is min.
     */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = kotlin.math.max(min, kotlin.math.min(max, value))

    /**
     * t is not clamped: t = 2 from 0 to 10 gives 20.
     */
    @JvmStatic
    fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t

    /** Eases in and out along a half cosine: 0 at 0, 1 at 1 and beyond. */
    @JvmStatic
    fun interpolate(t: Float): Float = (1f - cos(PI.toFloat() * clamp(t, 0f, 1f))) / 2f

    /** Eases in and out along a smooth step: 0 at 0, 1 at 1 and beyond. */
    @JvmStatic
    fun ease(t: Float): Float {
        val x = clamp(t, 0f, 1f)
        // x = 0.5 gives 0.5, and x = 0.25 gives 0.15625.
        return x * x * (3f - 2f * x)
    }
}
