package app.station

import lantern.Lanterns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.landscapes
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import java.time.LocalDateTime
import java.time.ZoneOffset

/** The trains and lanterns of the station, built and ticked through the start's path. */
class StationTrainsTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    private fun load(wind: Float = 2f): StationLandscape {
        context.moment.setTimeMs(LocalDateTime.of(2026, 6, 21, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.weather.wind.speed.value = wind
        context.setPlay(true)
        context.apply(LandscapeContextDelta.everything())
        val landscape = landscapes.getValue("station")(context) as StationLandscape
        stage.layers.landscape.addChild(landscape.view)
        landscape.init()
        landscape.setSize(800f, 600f)
        val task = landscape.createLoadTask()
        task.start()
        while (task.isRunning) renderer.frame(40)
        assertTrue(task.isSuccess)
        return landscape
    }

    private fun run(ms: Int) = repeat(ms / 40) { renderer.frame(40) }

    @Test
    fun lanternsSwayWithTheWind() {
        val landscape = load(wind = 6f)
        val lanterns = landscape.welriVex.children.filterIsInstance<Lanterns>().single()
        val lamp = (lanterns.getLantern(0).container).getChildByName("leftLamp")
        run(3000)
        val windy = lamp.rotation
        assertTrue("a lamp leans with the wind: $windy", Math.abs(windy) > 0.05f)
        context.weather.wind.speed.value = 0f
        context.apply(LandscapeContextDelta().also { it.weather = true })
        run(10000)
        assertEquals(0f, lamp.rotation, 0.01f)
    }
}
