/*
 * Loads the station landscape once per test through a lazy property. It checks that the parts are
 * attached, that play follows the context, that wind turbines turn with the squared wind speed,
 * that a crow crosses the sky, and that the clock shows the moment's time.
 */
package app.station

import org.junit.Assert.assertEquals
import start.loadThroughStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiPoint
import stage.WeatherStage
import start.describe
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart
import kotlin.math.PI

class StationLandscapeTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)
    /**
     * Being lazy, the landscape is built on first use, so a test can set the wind or time on the
     * context before loading.
     */
    private val landscape by lazy {
        loadThroughStart("station", context, stage, renderer)
    }

    private fun part(name: String): LandscapePart {
        fun find(p: LandscapePart): LandscapePart? = if (p.name == name) p else p.children.firstNotNullOfOrNull { find(it) }
        return checkNotNull(find(landscape.rootPart)) { "no part $name" }
    }

    @Test
    fun buildsItsPartsFromTheArtAndPlaysWithTheContext() {
        assertTrue(landscape.rootPart is parts.SeasonBook)
        for (name in listOf("birds", "balloons", "tunnelFront", "asphalt", "rails", "windTurbineBig", "windTurbineSmall", "lightPool")) {
            assertTrue(name, part(name).isAttached)
        }
        assertEquals("asphalt", part("asphalt").container.getChildAt(0).name)
        assertTrue(part("asphalt").isPlay)
        context.setPlay(false)
        assertFalse(part("asphalt").isPlay)
        // describe's dump shows the turbine's play state as false after the context stops play.
        assertTrue(describe(landscape, stage).contains("RotatingWheel \"windTurbineBig\" play=false"))
    }

    @Test
    fun windTurbinesTurnWithTheSquareOfTheWindSpeed() {
        context.weather.wind.speed.value = 4f
        // This bare reference forces the lazy load after the wind speed has been set.
        landscape
        val wheel = (part("windTurbineBig").container).getChildByName("wheel")
        val start = wheel.rotation
        repeat(25) { renderer.frame(40) }
        // A wind speed of 4 gives 16 degrees in 25 frames, compared in radians.
        assertEquals(16 * PI.toFloat() / 180f, wheel.rotation - start, 1e-4f)
        context.weather.wind.speed.value = 0f
        // A delta flagged for weather is applied so the landscape sees the calm.
        context.apply(LandscapeContextDelta().also { it.weather = true })
        val calm = wheel.rotation
        repeat(25) { renderer.frame(40) }
        assertEquals(calm, wheel.rotation, 0f)
    }

    @Test
    fun aCrowCrossesTheViewEdgeToEdgeInTheSkyAboveTheStreet() {
        // A fixed seed makes the crow's appearance and flight repeat from run to run.
        random.Random.setSeed(4)
        val birds = part("birds") as parts.BirdsPart
        var frames = 0
        // The test waits up to 1500 frames for a bird actor to appear.
        while (birds.actor == null && frames++ < 25 * 60) renderer.frame(40)
        val crow = checkNotNull(birds.actor)
        val street = part("asphalt").container.localToGlobal(PixiPoint(0f, 0f)).y
        val xs = ArrayList<Float>()
        while (!crow.isDisposed && frames++ < 25 * 120) {
            val at = crow.parent!!.localToGlobal(PixiPoint(crow.x, crow.y))
            // Every frame, the crow stays below the top of the stage and above the street.
            assertTrue("crow at stage y ${at.y}, street at $street", at.y > 0f && at.y < street)
            xs.add(at.x)
            renderer.frame(40)
        }
        assertTrue(crow.isDisposed)
        // The crow must pass both the left edge (x 0) and the right edge (x 800).
        assertTrue("crow from stage x ${xs.first()} to ${xs.last()}", xs.min() < 0f && xs.max() > 800f)
    }

    @Test
    fun stationClockShowsTheMomentsTime() {
        context.moment.setTimeMs(java.time.LocalDateTime.of(2026, 6, 21, 15, 40).toInstant(java.time.ZoneOffset.UTC).toEpochMilli())
        val clock = part("clock").container
        // 40 minutes at 6 degrees each puts the minute hand at 240 degrees.
        assertEquals(240.0, Math.toDegrees(clock.getChildByName("minute_handle").rotation.toDouble()), 0.01)
        // 15:40 puts the hour hand at 3 * 30 + 40 * 0.5 = 110 degrees.
        assertEquals(110.0, Math.toDegrees(clock.getChildByName("hour_handle").rotation.toDouble()), 0.01)
    }
}
