package color

/** A colour 0xRRGGBB with its alpha (0..1), as a gradient gives it at a point. */
class ColorTransform(@JvmField var color: Int = 0, @JvmField var alpha: Float = 0f)
