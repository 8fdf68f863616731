package app.landscape.editor

import i18n.I18n as Localization
import core.Platform

class PanAndCropPage : WizardPage(Localization.translate("Pan and Crop")) {

    override fun onLayout() {
    }

    /**
     * Restores the info section and the expanded panel, then refreshes on a later main-thread turn
     * so the refresh sees the settled state.
     */
    override fun onDeactivate() {
        host.hintPanel().setVisible(false)
        panel().setExpanded(true)
        panel().setSection("info")
        Platform.mainThread().post {
            host.refreshTask().start()
        }
    }

    override fun onActivate() {
        host.hintPanel().setVisible(true)
        // trimIndent strips the common indentation, leaving two lines of translated hint text.
        host.hintPanel().getTextField().setText(
            """
        ${Localization.translate("Arrange the landscape on the screen")}
        ${Localization.translate("Zoom with your fingers")}
        """.trimIndent(),
        )
        panel().setExpanded(false)
        panel().setSection("manifest")
    }
}
