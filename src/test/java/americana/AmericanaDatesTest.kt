package americana

import egghunt.EggView
import halloween.GhostActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.RsMotionEvent
import sound.SoundManager
import stage.WeatherStage
import start.Options
import start.loadThroughStart
import start.takesTapsAlone
import start.uncoveredPoints
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset

/** The American town's date parts, built and ticked through the start's path. */
class AmericanaDatesTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    private fun load(date: LocalDateTime): AmericanaLandscape {
        // The date is taken as UTC and turned into epoch milliseconds for the moment.
        context.moment.setTimeMs(date.toInstant(ZoneOffset.UTC).toEpochMilli())
        context.setPlay(true)
        context.apply(LandscapeContextDelta.everything())
        return loadThroughStart("americana", context, stage, renderer) as AmericanaLandscape
    }

    /**
     * 25 frames of 40 ms each make one second of scene time.
     */
    private fun run(seconds: Int) = repeat(seconds * 25) { renderer.frame(40) }

    @Test
    fun deathShowsOnHalloweenNightFallsBackOnATapAndComesAgainAfterItsLifetime() {
        // A fixed seed keeps the chosen ghost and its timings the same on every run.
        random.Random.setSeed(3)
        val street = load(LocalDateTime.of(2026, 10, 31, 21, 0)).welriVex
        fun deaths() = street.container.children.filterIsInstance<GhostActor>()
        val death = deaths().single()
        assertEquals("death", death.name)
        // It fades in to full alpha in the dark within 5 s, and lives at least 10 s.
        run(6)
        assertEquals(1f, death.alpha, 0f)
        val y = death.worldY
        val drawn = DisplayBounds.compute(death)
        val at = death.localToGlobal(PixiPoint(drawn.x + drawn.width / 2, drawn.y + drawn.height / 2))
        takesTapsAlone(death)
        val volumes = ArrayList<Float>()
        // The recorder is swapped in after loading, so only the sounds from the tap are collected.
        context.soundManager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) { volumes.add(volume) }
        }
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, at.x, at.y, true), 0L)
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, at.x, at.y, true), 0L)
        // A negative vy means the tap has kicked it the other way.
        assertTrue(death.vy < 0f)
        // It laughs, at its point's full volume (a tenth of the sound settings').
        assertEquals(listOf(0.1f), volumes)
        run(1)
        // One second later it has moved past the spot it held before the tap.
        assertTrue(death.worldY > y)
        // At most 25 s of life, 5 s more for the tap, 5 s to fade: then another death takes its place.
        run(40)
        assertTrue(death.isDisposed)
        // single() also checks that exactly one death is present again, not two.
        assertFalse(deaths().single().isDisposed)
    }

    @Test
    fun theEggHuntHidesEggs11And12InTheStreetAndTheSecondLine() {
        // The options are applied before loading so the egg hunt is on when the parts are built.
        Options(listOf("americana", "--egg-hunt")).applyTo(context)
        val landscape = load(LocalDateTime.of(2026, 4, 5, 12, 0))
        val street = landscape.welriVex.container
        val egg = street.children.filterIsInstance<EggView>().single()
        assertEquals(11, egg.egg.id)
        // Drawn just below the street's shadow.
        assertEquals(street.getChildByName("shadow"), street.children[street.children.indexOf(egg) + 1])
        val secondLine = street.parent!!.getChildByName("secondLine") as DisplayObjectContainer
        val egg2 = secondLine.getChildByName("egg2") as EggView
        assertEquals(12, egg2.egg.id)
        // Likewise, the house is the next child after egg 12, so the house is drawn over it.
        assertEquals(secondLine.getChildByName("second_line_house_2"), secondLine.children[secondLine.children.indexOf(egg2) + 1])
        // Each shows the art's egg, and some of it is not hidden by the art drawn over it.
        for (view in listOf(egg, egg2)) assertTrue(view.isVisible && view.children.isNotEmpty() && uncoveredPoints(view) > 0)
    }

    @Test
    fun egg11ShowsBelowTheNewYearTreesCrownAndLights() {
        Options(listOf("americana", "--egg-hunt")).applyTo(context)
        // A night with the tree shown, to check that the tree does not cover the whole egg.
        val street = load(LocalDateTime.of(2026, 12, 31, 22, 0)).welriVex.container
        assertTrue(street.getChildByName("newyearTree").isVisible)
        assertTrue(uncoveredPoints(street.children.filterIsInstance<EggView>().single()) > 0)
    }
}
