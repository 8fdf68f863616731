/*
 * Loads the decor landscape through the start helper onto a weather stage and taps the postbox,
 * which is the first child of the root part, to check that its "flag" child turns between -90 and
 * 0 degrees. Each tap is a down event followed by an up event at one global point, and 40 ms
 * frames drive the turn.
 */
package gb

import org.junit.Assert.assertEquals
import start.loadThroughStart
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.RsMotionEvent
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext

class WindFlagSceneTest {
    @Test
    fun aPressAndReleaseTurnsThePostboxFlagUpAndTheNextDownAgain() {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        val landscape = loadThroughStart("decor", LandscapeContext(renderer), stage, renderer)
        val postbox = landscape.rootPart.children[0].container
        val flag = postbox.getChildByName("flag")
        assertEquals(-90.0, Math.toDegrees(flag.rotation.toDouble()), 0.01)
        // A press and release on the postbox, through the stage's input as the host hands pointer events on.
        fun tap() {
            // The point (10, 10) in the postbox's own coordinates is converted to stage
            // coordinates, so the tap lands on it wherever it is placed.
            val at = postbox.localToGlobal(PixiPoint(10f, 10f))
            stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, at.x, at.y, true), 0L)
            stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, at.x, at.y, true), 0L)
        }
        tap()
        // A quarter turn at pi/1000 rad a millisecond takes 500 ms.
        repeat(6) { renderer.frame(40) }
        // Six 40 ms frames make 240 ms, and at 0.18 degrees a millisecond the flag has turned 43.2
        // degrees, from -90 to -46.8.
        assertEquals(-90.0 + 240 * 0.18, Math.toDegrees(flag.rotation.toDouble()), 0.5)
        repeat(10) { renderer.frame(40) }
        // After 16 frames, or 640 ms, the 500 ms quarter turn is over, and the zero tolerance
        // shows the flag stops exactly at 0 rather than overshooting.
        assertEquals(0.0, Math.toDegrees(flag.rotation.toDouble()), 0.0)
        tap()
        repeat(20) { renderer.frame(40) }
        // Twenty frames, or 800 ms, are more than the 500 ms the second tap needs to bring the
        // flag back down to -90.
        assertEquals(-90.0, Math.toDegrees(flag.rotation.toDouble()), 0.01)
    }
}
