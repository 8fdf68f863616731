package screen.header

import rs.lib.mp.gl.ui.Container
import text.FontStyle
import text.TextField

/** The header's title in the regular mode: the name of the landscape shown, centred. */
class HeaderRegularTitle(panel: HeaderPanel) : Container() {
    private val label = TextField(FontStyle("SansSerif", 18f))

    init {
        // The landscape's id is shown when the manifest has no name.
        label.setText(panel.landscapeModel.getMainInfo().manifest.name ?: panel.landscapeModel.getMainInfo().id)
        addChild(label)
    }

    override fun doLayout() {
        // Truncated to whole pixels; for example, width 100 and a label of 33 give x 33.
        label.x = ((width - label.width) / 2).toInt().toFloat()
        label.y = ((height - label.height) / 2).toInt().toFloat()
    }
}
