/*
 * Builds a HeaderPanel on a Screen of a GameStage on a new WeatherStage, sized 400 by 48 and laid
 * out by one frame, then checks its layout and how it follows the landscape model's mode. In
 * regular mode a HeaderRegularTitle follows the edit button. In edit mode with a PageHost, a title
 * button shows "?", the edit button is selected and the secondary button is hidden. The second
 * test sets the global right-to-left flag and restores it in finally.
 */
package screen.header

import game.GameStage
import app.landscape.editor.PageHost
import cutout.SkyCutoutController
import landscape.LandscapeModel
import locale.LayoutDirection
import yo.lib.mp.model.landscape.LandscapeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.MpPixiRenderer
import screens.Screen
import stage.WeatherStage

class HeaderPanelTest {
    /** A 400 x 48 header on the screen of a new stage, showing the model. */
    private fun header(renderer: MpPixiRenderer, model: LandscapeModel): HeaderPanel {
        val stage = WeatherStage(renderer)
        val screen = Screen(GameStage(stage, model))
        stage.layers.ui.addChild(screen)
        val header = HeaderPanel(screen)
        screen.addChild(header)
        header.setSize(400f, 48f)
        // One 40 ms frame lets layout run before the test reads any positions.
        renderer.frame(40)
        return header
    }

    @Test
    fun editModeShowsThePageTitleAndSelectsTheEditButton() {
        val renderer = MpPixiRenderer()
        val model = LandscapeModel().also { it.setMainInfo(LandscapeInfo("village").also { info -> info.manifest.name = "Village" }) }
        val header = header(renderer, model)
        assertTrue(header.children.any { it is HeaderRegularTitle })
        // The edit button leads, the title follows it.
        val edit = header.editButton
        assertEquals(0f, edit.x)
        // The title starts at the edit button's width cut to whole pixels, so a width of 48.6
        // would put it at 48.
        assertEquals(edit.width.toInt().toFloat(), header.children.first { it is HeaderRegularTitle }.x)

        // The last argument throws if it is called, which fails the test should the header call
        // it.
        val host = PageHost(model.getMainInfo(), null, null, SkyCutoutController(null)) { _, _ -> throw IllegalStateException() }
        model.setMode(LandscapeModel.Mode.EDIT_LANDSCAPE, host)
        renderer.frame(40)
        // With no page shown yet the title button shows "?".
        val title = header.children.filterIsInstance<RsButton>().first { it !== edit && it !== header.secondaryButton }
        assertEquals("?", title.getLabel().getText())
        assertTrue(edit.isSelected())
        assertFalse(header.secondaryButton.isVisible)

        model.setMode(LandscapeModel.Mode.REGULAR)
        // A title change after leaving the edit mode no longer reaches the header.
        host.getOnTitleChange().dispatch(null)
        // A frame is run after the dispatch so that any reaction to it would already have changed
        // the children.
        renderer.frame(40)
        assertTrue(header.children.any { it is HeaderRegularTitle })
        assertFalse(edit.isSelected())
        // Turning the header off reaches its buttons, once.
        header.setInteractive(false)
        assertFalse(edit.isInteractive)
        // The renderer is disposed because each test makes its own.
        renderer.dispose()
    }

    @Test
    fun rightToLeftLeadsWithTheEditButtonAtTheRightEdgeAndTheTitleFillsTheRest() {
        // LayoutDirection.isRtl is global, so the finally block sets it back to keep later tests
        // left-to-right.
        LayoutDirection.isRtl = true
        try {
            val renderer = MpPixiRenderer()
            val header = header(renderer, LandscapeModel().also { it.setMainInfo(LandscapeInfo("village")) })
            val edit = header.editButton
            val title = header.children.first { it is HeaderRegularTitle }
            // The edit button's right edge sits at the 400 pixel width, within 1 pixel.
            assertEquals(400f, edit.x + edit.width, 1f)
            assertEquals(0f, title.x)
            // The title runs from 0 to the edit button's left edge, so its width equals edit.x.
            assertEquals(edit.x, title.width, 1f)
            renderer.dispose()
        } finally {
            LayoutDirection.isRtl = false
        }
    }
}
