package yo.lib.mp.gl.landscape

import landscape.sky.SkyLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.context.LandscapeContext

class LandscapeActorTest {
    @Test
    fun playFollowsTheContextWhileOnStageAndTheTickerMovesIt() {
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        val landscape = SkyLandscape()
        landscape.setupLandscape(context)
        val actor = LandscapeActor(landscape.view, Container())
        actor.vx = 10f
        stage.addChild(actor)
        // Joining the stage takes play from the context, which plays here.
        assertTrue(actor.play)
        // One 1000 ms frame at vx 10 moves it by 10, so vx is per second.
        renderer.frame(1000)
        assertEquals(10f, actor.worldX)
        context.setPlay(false)
        assertFalse(actor.play)
        context.setPlay(true)
        // A running simulation keeps play false even while the context plays.
        actor.isPlaySimulation = true
        assertFalse(actor.play)
        actor.isPlaySimulation = false
        stage.removeChild(actor)
        assertFalse(actor.play)
        // Off the stage the ticker no longer moves it, so worldX stays 10.
        renderer.frame(1000)
        assertEquals(10f, actor.worldX)
        // Added again while a simulation runs, it does not play.
        actor.isPlaySimulation = true
        stage.addChild(actor)
        assertFalse(actor.play)
    }
}
