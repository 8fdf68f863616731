/*
 * Tests the clock widget taken from the start code's landscapes table. With platform and moment
 * time fixed at 10:14 at +3 hours, the widget is added to the landscape layer, initialised and
 * loaded, and only then is its root part read. Handle rotations are compared as whole degrees. The
 * moment is then made live and 70 s of frames are run to check the minute handle moves. Finally a
 * press and release inside the clock must come back as a consumed click.
 */
package app.clock

import core.Platform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RsMotionEvent
import stage.WeatherStage
import start.landscapes
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.location.EarthPosition
import yo.lib.mp.model.location.LocationInfo
import java.time.OffsetDateTime

class ClockWidgetTest {
    /**
     * Converts the named handle's rotation from radians to whole degrees.
     */
    private fun degrees(name: String, clock: Container) = Math.round(Math.toDegrees(clock.getChildByName(name).rotation.toDouble()))

    @Test
    fun handlesShowTheLocalTimeAndTheLiveTimerMovesThem() {
        // 10:14 in a place three hours east of UTC.
        val timeMs = OffsetDateTime.parse("2026-06-21T10:14:00+03:00").toInstant().toEpochMilli()
        Platform.setTimeMs(timeMs)
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        context.setLocation(LocationInfo("east", "East", EarthPosition(55f, 37f), 3f))
        context.moment.setTimeMs(timeMs)
        val widget = landscapes.getValue("clock")(context)
        stage.layers.landscape.addChild(widget.view)
        widget.init()
        val load = widget.createLoadTask()
        load.start()
        assertTrue(load.isSuccess)
        val clock = widget.rootPart!!.children[0].container as Container
        // 14 minutes × 6° = 84°.
        assertEquals(84L, degrees("minute_handle", clock))
        // The hour handle includes the minutes: 10 × 30° + 14 × 0.5° = 307°.
        assertEquals(307L, degrees("hour_handle", clock))

        context.moment.setLive(true)
        // 70 × 25 frames of 40 ms run 70 s of live time.
        repeat(70 * 25) { renderer.frame(40) }
        // 70 s later the minute changed: the timer swept the handle one step on.
        assertEquals(90L, degrees("minute_handle", clock))

        // A 120 × 120 hit rectangle makes the point 60, 60 used below land on the clock.
        clock.hitRect = rs.lib.mp.pixi.Rectangle(0f, 0f, 120f, 120f)
        // A press and release on the clock: the click the stage makes of it is the clock's.
        var click: InteractionEvent? = null
        stage.eventDispatcher().add { if (it.type == "click") click = it as InteractionEvent }
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, 60f, 60f, true), 0L)
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, 60f, 60f, true), 0L)
        // The click must exist, or the `!!` throws, and the clock must have marked it consumed.
        assertTrue(click!!.consumed)
        // The widget is disposed before the renderer it draws with.
        widget.dispose()
        renderer.dispose()
    }
}
