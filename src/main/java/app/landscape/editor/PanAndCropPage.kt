/*
 * Wizard step for arranging the landscape. Activation shows the hint text, collapses the panel and
 * selects its manifest section; deactivation hides the hint, expands the panel on its info section
 * and posts the refresh task start.
 */
package app.landscape.editor

import i18n.I18n
import core.Platform

class PanAndCropPage : WizardPage(I18n.translate("Pan and Crop")) {

    override fun onLayout() {
    }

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
        host.hintPanel().getTextField().setText(
            """
        ${I18n.translate("Arrange the landscape on the screen")}
        ${I18n.translate("Zoom with your fingers")}
        """.trimIndent(),
        )
        panel().setExpanded(false)
        panel().setSection("manifest")
    }
}
