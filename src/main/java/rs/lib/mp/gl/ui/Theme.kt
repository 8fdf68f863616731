package rs.lib.mp.gl.ui

import text.FontStyle

/** The stage's UI look: its font style. */
class Theme(private var fontStyle: FontStyle) {
    /**
     * Nothing here tells anyone that the style has changed.
     */
    fun getFontStyle(): FontStyle = fontStyle

    fun setFontStyle(value: FontStyle) {
        fontStyle = value
    }
}
