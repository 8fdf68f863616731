package text

/** A font by name, its size in pixels and its colour (0xRRGGBB). */
class FontStyle(val fontName: String, val size: Float, val color: Int = 0xFFFFFF)
