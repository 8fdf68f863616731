package skymodel

import color.ColorTransform

/**
 * The colour of the sky from the zenith (y 0) down to the horizon (y height), each end a colour
 * with the alpha it tints what is seen against it.
 */
class SkyGradient {
    var height = 1f
    private val top = ColorTransform()
    private val bottom = ColorTransform()

    fun set(top: Int, topAlpha: Float, bottom: Int, bottomAlpha: Float) {
        this.top.color = top
        this.top.alpha = topAlpha
        this.bottom.color = bottom
        this.bottom.alpha = bottomAlpha
    }

    /** The colour at y, written into out. */
    fun getColorAt(y: Float, out: ColorTransform): ColorTransform {
        // A height of 0 or less gives the bottom colour for every y. y is clamped, and height 200
        // with y 50 gives k 0.25.
        val k = if (height <= 0f) 1f else (y / height).coerceIn(0f, 1f)
        out.color = mix(top.color, bottom.color, k)
        out.alpha = top.alpha + (bottom.alpha - top.alpha) * k
        return out
    }

    companion object {
        /** The colour a part k of the way from a to b. */
        fun mix(a: Int, b: Int, k: Float): Int {
            var result = 0
            for (shift in intArrayOf(16, 8, 0)) {
                val from = a shr shift and 0xff
                val to = b shr shift and 0xff
                // Each colour byte is mixed and rounded, and the top byte is dropped; 0 to 255 at
                // k 0.5 gives 128.
                result = result or (Math.round(from + (to - from) * k) shl shift)
            }
            return result
        }
    }
}
