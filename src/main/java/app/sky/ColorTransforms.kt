package app.sky

import color.ColorUtils

/** The colour transform of a cloud group, tinted in place by its layer. */
class ColorTransforms(@JvmField val transform: FloatArray) {
    /**
     * Each call returns a new ColorTransforms; its layer tints the array in place.
     */
    companion object {
        /** Clouds as the art draws them. */
        @JvmStatic
        fun default(): ColorTransforms = ColorTransforms(ColorUtils.create())
    }
}
