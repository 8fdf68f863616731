package ui

import rs.lib.mp.gl.ui.Container
import rs.lib.mp.pixi.Stage
import text.FontStyle
import text.TextField

/** A UI label: one text field in the stage theme's font, inside a padded box. */
class TextBox : Container() {
    private var textField: TextField? = null
    var padding = 8f

    /** Makes the text field, in the font of the stage's theme. */
    fun initialize() {
        // Later calls keep the first field and its style.
        if (textField != null) return
        // Off stage, the current stage's theme is used. With no theme at all, the font is 16 px
        // SansSerif.
        val style = (stage ?: Stage.current())?.getUiManager()?.getTheme()?.getFontStyle() ?: FontStyle("SansSerif", 16f)
        textField = TextField(style).also { addChild(it) }
        invalidate()
    }

    fun getTextField(): TextField {
        initialize()
        return textField!!
    }

    override fun doLayout() {
        textField?.setPosition(padding, padding)
    }

    /**
     * Padding counts on both sides: a field 100 wide gives 116.
     */
    override fun getContentWidth(): Float = (textField?.width ?: 0f) + 2 * padding

    override fun getContentHeight(): Float = (textField?.height ?: 0f) + 2 * padding
}
