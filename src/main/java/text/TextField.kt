package text

import rs.lib.mp.pixi.DisplayObject
import ui.TextShadow
import java.awt.Font
import java.awt.font.FontRenderContext

/**
 * A text on the stage in one font style. Its size is the text's measured size in the style's font
 * (a font the machine has, under the style's name); a line ends at a line break, and with a max
 * width the text wraps at spaces.
 */
class TextField(val style: FontStyle) : DisplayObject() {
    private var text = ""
    private var maxWidth = Float.NaN
    private var lines = listOf<String>()
    private var contentWidth = 0f

    /** 0: left, 1: centre, 2: right. */
    var alignment = 0

    var shadow: TextShadow? = null
        private set

    /**
     * A 1-point font derived to the style's size. A name the machine does not have falls back to
     * AWT's default font.
     */
    private val font = Font(style.fontName, Font.PLAIN, 1).deriveFont(style.size)

    /** The colour drawn in place of the style's. */
    private var color = style.color

    fun setColor(value: Int) {
        color = value
    }

    /** Lays the text out in lines again. */
    fun layout() = measure()

    fun getText(): String = text

    fun setText(value: String) {
        // Setting the same text skips the measure.
        if (text == value) return
        text = value
        measure()
    }

    fun setMaxWidth(value: Float) {
        maxWidth = value
        measure()
    }

    fun setShadow(value: TextShadow?) {
        shadow = value
    }

    fun getLines(): List<String> = lines

    private fun measure() {
        val result = mutableListOf<String>()
        for (paragraph in text.split("\n")) {
            var line = ""
            for (word in paragraph.split(" ")) {
                val candidate = if (line.isEmpty()) word else "$line $word"
                // A word wider than maxWidth still gets a line of its own. A NaN maxWidth means no
                // wrapping.
                if (line.isNotEmpty() && !maxWidth.isNaN() && widthOf(candidate) > maxWidth) {
                    result.add(line)
                    line = word
                } else {
                    line = candidate
                }
            }
            result.add(line)
        }
        // Empty text has no lines, even though split gives it one empty paragraph.
        lines = if (text.isEmpty()) emptyList() else result
        contentWidth = lines.maxOfOrNull { widthOf(it) } ?: 0f
    }

    private fun widthOf(s: String): Float = font.getStringBounds(s, renderContext).width.toFloat()

    override fun getDebugName(): String = "TextField \"$text\"" + (if (name != null) " $name" else "")

    override fun getContentWidth(): Float = contentWidth

    /**
     * Each line is 1.2 × the size: 3 lines at 16 px give 57.6.
     */
    override fun getContentHeight(): Float = if (lines.isEmpty()) 0f else lines.size * style.size * 1.2f

    companion object {
        /**
         * Antialiased, with fractional metrics, shared by all fields. Text is measured without any
         * screen.
         */
        private val renderContext = FontRenderContext(null, true, true)
    }
}
