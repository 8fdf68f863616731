/*
 * Tests for the wait screen: run prints it while loading and hides it at the end, and the label
 * and bar follow the current task. A show asked for when a hide finishes leaves the screen
 * visible, and the screen takes the stage's size when it joins the stage. showWaitScreen is given
 * a stage that already has a size, and frames of 40 ms let the screen appear before it is checked.
 */
package wait

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task
import stage.WeatherStage
import start.run
import start.showWaitScreen
import text.TextField
import widget.ProgressBar
import yo.lib.mp.model.location.LocationManager
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class WaitScreenTest {
    @Test
    fun startShowsTheWaitScreenWhileLoadingThenHidesIt() {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out))
        // Runs the clock landscape for 0 seconds and captures everything it prints.
        val code = try { run(listOf("clock", "0")) } finally { System.setOut(old) }
        assertEquals(0, code)
        val lines = out.toString().lines().filter { it.startsWith("wait screen") }
        // At least one "wait screen" line shows the temperature text and a full progress bar.
        assertTrue(lines.any { it.contains("TextField \" 20°\"") && it.contains("ProgressBar \"progressBar\" 100%") })
        assertTrue(lines.last().startsWith("wait screen hidden"))
    }

    @Test
    fun progressLabelAndBarFollowTheCurrentTask() {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        stage.setStageSize(400f, 300f)
        val first = Task()
        val screen = showWaitScreen(stage, LocationManager(), first, "none")
        // Twenty 40 ms frames let the screen appear; the !! fails if it still has no wait page.
        repeat(20) { renderer.frame(40) }
        val page = screen.getWaitPage()!!
        // The last TextField on the page is the progress label.
        val label = page.children.filterIsInstance<TextField>().last()
        val bar = page.children.filterIsInstance<ProgressBar>().single()
        // The total is not known yet (-1): no bar rather than a negative one.
        first.progress(1, -1)
        assertFalse(bar.isVisible)
        // 3 of 4 gives 75 percent.
        first.progress(3, 4)
        assertEquals(75f, bar.getProgress())

        val second = Task()
        // After the switch the label follows the second task's label, and the first task's changes
        // no longer reach it.
        screen.setLoadingTask(second)
        second.label = "Landscape"
        assertEquals("Landscape", label.getText())
        first.label = "Old"
        assertEquals("Landscape", label.getText())
        renderer.dispose()
    }

    @Test
    fun aShowStartedWhenTheHideEndsStaysVisibleAndAShownScreenFollowsTheStageSize() {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        stage.setStageSize(400f, 300f)
        val screen = showWaitScreen(stage, LocationManager(), Task(), "none")
        repeat(20) { renderer.frame(40) }
        // The callback shows the screen again as soon as the hide completes, so after 40 more
        // frames it is visible at full alpha.
        screen.hideWithCallback(object : WaitScreen.Callback { override fun onComplete(success: Boolean) { screen.showWithCallback(null) } })
        repeat(40) { renderer.frame(40) }
        assertTrue(screen.isVisible)
        assertEquals(1f, screen.alpha)

        // A screen visible before it joins the stage.
        val shown = WaitScreen()
        stage.addChild(shown)
        // A screen added before the size changes follows the new 500 x 200 size.
        stage.setStageSize(500f, 200f)
        assertEquals(500f, shown.width)
        assertEquals(200f, shown.height)
        renderer.dispose()
    }
}
