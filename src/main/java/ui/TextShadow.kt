package ui

/** A text's shadow: its colour (0xRRGGBB), alpha and offset in pixels. */
class TextShadow(val color: Int, val alpha: Float) {
    /**
     * The offsets default to 0, putting the shadow right under the text.
     */
    var offsetX = 0f
    var offsetY = 0f
}
