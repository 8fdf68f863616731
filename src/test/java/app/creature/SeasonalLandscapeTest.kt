/*
 * Tests the village landscape, loaded through the start code after the platform clock is fixed.
 * The tests run 40 ms frames and watch the scripts of actors found by name in the life layer.
 * `run` turns seconds into 25 frames each. They cover the path graph, the villager's day moving
 * past its fishing and stick-throwing child scripts, and the chickens' modes when pecking and when
 * tapped. They also cover the pony's turn timing, read by reflection, and the removal of the
 * chickens' motion listeners on dispose.
 */
package app.creature

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import start.followVillager
import start.loadThroughStart
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RsMotionEvent
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.skeleton.SkeletonCreature

class SeasonalLandscapeTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)
    /**
     * Lazy, so the landscape loads on first use; each test instance, made fresh by JUnit, loads
     * its own.
     */
    private val landscape by lazy {
        // The birds' random source is seeded by the clock: a fixed clock keeps their runs the same
        // whatever ran before.
        core.Platform.setTimeMs(1_750_000_000_000L)
        loadThroughStart("village", context, stage, renderer) as SeasonalLandscape
    }

    /**
     * Takes the first life-layer child with that name; the cast fails if it is not a
     * SkeletonCreature.
     */
    private fun actor(name: String) = landscape.lifeLayer.container.getChildByName(name) as SkeletonCreature

    private fun run(seconds: Int) = repeat(seconds * 25) { renderer.frame(40) }

    @Test
    fun buildsItsPartsAndTheGraphOfPoints() {
        assertTrue(landscape.lifeLayer.isAttached)
        // `findPath` returns point indices from start to end inclusive, here going through point
        // 3.
        assertEquals(listOf(2, 3, 1), landscape.pathGraph!!.findPath(2, 1))
        assertEquals(listOf(2, 3, 20), landscape.pathGraph!!.findPath(2, 20))
        // `findIndex` maps the ground position x 220, z 530 to point 25.
        assertEquals(25, landscape.pathGraph!!.findIndex(geom.Vector2(220f, 530f)))
        for (name in listOf("villager", "dog", "door", "stick", "chicken", "pony")) assertTrue(name, actor(name).isOnStage)
    }

    @Test
    fun theVillagersDayGoesOnAfterHisFishingTrip() {
        val day = actor("villager").script as DogController
        var fishing: FishingAction? = null
        var frames = 0
        // The loop stops once a fishing script has started and then been replaced, or after 900 s
        // of frames.
        while (frames++ < 900 * 25 && (fishing == null || day.childScript === fishing)) {
            renderer.frame(40)
            if (fishing == null) fishing = day.childScript as? FishingAction
        }
        assertTrue(fishing != null && day.childScript !== fishing)
    }

    @Test
    fun theSceneOptionThrowsTheStickWhenTheDogComesAndTheDayGoesOn() {
        val day = actor("villager").script as DogController
        // `followVillager` must accept the "stick" option before the day can reach the throw
        // scene.
        assertTrue(followVillager(landscape, renderer.ticker, "stick"))
        var throwing: StickThrowScene? = null
        var jumps = 0
        var frames = 0
        while (frames++ < 600 * 25 && (throwing == null || day.childScript === throwing)) {
            renderer.frame(40)
            // The jump listener is added only once, on the first frame the throw scene appears.
            if (throwing == null) throwing = (day.childScript as? StickThrowScene)?.also {
                (actor("dog").script as StickEntranceController).jumpEvent.addListener { jumps++ }
            }
        }
        assertTrue(jumps >= 1)
        assertTrue(throwing != null && day.childScript !== throwing)
    }

    @Test
    fun theChickensPeckAndWalkInDryWeather() {
        val birds = landscape.lifeLayer.container.children.filter { it.name == "chicken" }.map { (it as SkeletonCreature).script as PeckingBird }
        val modes = HashSet<Int>()
        repeat(120 * 25) {
            renderer.frame(40)
            birds.forEach { modes.add(it.mode) }
        }
        // Across all birds and 120 s, both mode 1000 and mode 10 must have been seen.
        assertTrue(modes.toString(), modes.containsAll(listOf(1000, 10)))
    }

    @Test
    fun chickensFleeFromATapAndThePonyWalksItsTrack() {
        val pony = actor("pony")
        val start = pony.worldX
        run(10)
        // Within 10 s the pony's worldX must move by more than 1.
        assertNotEquals(start, pony.worldX, 1f)
        val chicken = actor("chicken")
        val bird = chicken.script as PeckingBird
        run(1)
        // A tap 5 px right of the chicken must switch its bird to mode 1001 at once.
        stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_DOWN, chicken.x + 5f, chicken.y, true))
        assertEquals(1001, bird.mode)
        // It runs to point 27 or 28, picked at random.
        fun at() = landscape.pathGraph!!.findIndex(geom.Vector2(chicken.worldX, chicken.worldZ))
        // Frames run only while the chicken is not yet at point 27 or 28, for at most 1000 frames
        // (40 s).
        repeat(25 * 40) { if (at() !in setOf(27, 28)) renderer.frame(40) }
        assertTrue(at() in setOf(27, 28))
    }

    @Test
    fun thePonysStopAtARunTakesItsOwnClipsLength() {
        val pony = actor("pony").script as TurnTrackCreature
        // `turnDuration` is private, so it is read by reflection.
        val duration = TurnTrackCreature::class.java.getDeclaredField("turnDuration").apply { isAccessible = true }
        // Its track turns at a walk (walk/turn, 0.6 s), then runs and stops (run/end, 0.5 s).
        var turned = false
        repeat(40 * 25) {
            renderer.frame(40)
            if (pony.mode == 1000) turned = true
            // `repeat` is inline, so this `return` leaves the test: the first mode 7 after a mode
            // 1000 checks the 0.5 s duration.
            if (turned && pony.mode == 7) return assertEquals(0.5f, duration.getFloat(pony), 0.001f)
        }
        // Reached only if no mode 7 followed a mode 1000 within 40 s.
        fail("no stop at a run")
    }

    @Test
    fun theChickensStopListeningToTheStageOnceTheLandscapeIsDisposed() {
        val listeners = rs.lib.mp.event.Signal::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        fun count() = (listeners.get(stage.onMotion) as List<*>).size
        // Counted before `actor` first touches the lazy landscape, so this is the listener count
        // before it loaded.
        val before = count()
        val bird = actor("chicken").script as PeckingBird
        run(1)
        landscape.dispose()
        assertFalse(bird.isRunning)
        // Back to the pre-load count: dispose removed every onMotion listener the landscape added.
        assertEquals(before, count())
    }
}
