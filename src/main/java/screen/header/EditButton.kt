/*
 * A header button labelled with the translated "Edit"; setRtl sets its align to 1 or 0 and lays it
 * out again.
 */
package screen.header

import game.GameStage
import i18n.I18n
import rs.lib.mp.gl.ui.RsButton

/** The header's edit button; selected while editing. */
class EditButton(val gameStage: GameStage) : RsButton() {
    private var rtl = false

    init {
        getLabel().setText(I18n.translate("Edit"))
    }

    fun setRtl(value: Boolean) {
        rtl = value
        align = if (rtl) 1 else 0
        invalidate()
    }
}
