/*
 * Checks that the station landscape, loaded through the same start path as the app, sways its
 * lanterns with the wind and runs its trains through arrival, departure and disposal. Each test
 * sets up the shared context, advances the renderer in 40 ms frames and reads results back from
 * the display tree: trains come from the trains part, and riders, cargo and locomotives come from
 * walking children. Sounds are captured by replacing the context's sound manager with one that
 * records each playSound call. Where the kind of train depends on chance, the test sets a random
 * seed first.
 */
package app.station

import lantern.Lanterns
import train.DieselLocomotive
import train.LocomotiveBase
import train.PassengerTrain
import train.SteamLocomotive
import train.TerrainConfig
import train.TrainCargo
import train.Train
import util.DebugFlags
import welrivex.man.Man
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import sound.SilentSound
import sound.Sound
import sound.SoundDriver
import sound.SoundManager
import java.io.File
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.loadThroughStart
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import java.time.LocalDateTime
import java.time.ZoneOffset

/** The trains and lanterns of the station, built and ticked through the start's path. */
class StationTrainsTest {
    /**
     * JUnit 4 builds a new test-class instance for each test, so each test gets its own renderer,
     * stage and context.
     */
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    /**
     * The moment, wind and play state are set and applied with a full delta before
     * loadThroughStart, so the landscape is built against these values. The default wind is 2.
     */
    private fun load(wind: Float = 2f): StationLandscape {
        context.moment.setTimeMs(LocalDateTime.of(2026, 6, 21, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.weather.wind.speed.value = wind
        context.setPlay(true)
        context.apply(LandscapeContextDelta.everything())
        return loadThroughStart("station", context, stage, renderer) as StationLandscape
    }

    /**
     * Integer division of ms by 40 gives the frame count: run(3000) is 75 frames, and run(30) runs
     * none.
     */
    private fun run(ms: Int) = repeat(ms / 40) { renderer.frame(40) }

    @Test
    fun lanternsSwayWithTheWind() {
        // A strong wind of 6 is used so the lean clearly passes the 0.05 threshold below.
        val landscape = load(wind = 6f)
        val lanterns = landscape.welriVex.children.filterIsInstance<Lanterns>().single()
        val lamp = (lanterns.getLantern(0).container).getChildByName("leftLamp")
        run(3000)
        val windy = lamp.rotation
        assertTrue("a lamp leans with the wind: $windy", Math.abs(windy) > 0.05f)
        // Only the weather part of the delta is applied, so the calm wind reaches the lanterns
        // without resetting the moment. The 10 s run then lets the lamp settle back to within 0.01
        // of upright.
        context.weather.wind.speed.value = 0f
        context.apply(LandscapeContextDelta().also { it.weather = true })
        run(10000)
        assertEquals(0f, lamp.rotation, 0.01f)
    }

    /**
     * The condition is checked before each frame, so no frame runs if it already holds. It is
     * checked once more after the loop, so a condition met on the last frame still counts. For
     * example, a limit of 120000 allows up to 3000 frames.
     */
    private fun runUntil(limitMs: Int, done: () -> Boolean): Boolean {
        var left = limitMs
        while (!done() && left > 0) {
            renderer.frame(40)
            left -= 40
        }
        return done()
    }

    @Test
    fun aPassengerTrainStopsAtThePlatformLetsItsPassengersOffAndLeaves() {
        val landscape = load()
        val part = landscape.trainsPart
        DebugFlags.isDebug = true
        // The finally block puts the flag back even if spawning throws, so later tests see it off.
        try {
            part.spawnPassengerTrain()
        } finally {
            DebugFlags.isDebug = false
        }
        // The cast throws if the spawned train is not a passenger train.
        val train = part.getCurrentTrain() as PassengerTrain
        // Its engineer and passengers sit where their cars put them, playing their clip.
        fun riders(d: DisplayObject): List<Man> = if (d is Man) listOf(d) else (d as? DisplayObjectContainer)?.children?.flatMap(::riders).orEmpty()
        // The engineer and passengers all sit above their car's origin (negative y) and play the
        // drinkUp clip.
        val riders = riders(train)
        assertTrue(riders.size > 1 && riders.all { it.y < 0f && it.body.requireArmature().animation.currentState?.name == "drinkUp" })
        // Passengers sit at -48 times the view's vector scale.
        assertTrue(riders.filter { it.name == "passenger" }.all { it.y == -48f * landscape.view.vectorScale })
        val sounds = ArrayList<Triple<String, Float, Float>>()
        // The recorder is installed after the spawn, so only sounds from here on are counted. That
        // is why the horn is played by hand and counted exactly once at the end.
        context.soundManager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) { sounds.add(Triple(path, volume, pan)) }
        }
        train.playSound("horn", 1f)
        // This is the baseline count of men on the street; a larger count after arrival shows that
        // passengers got off.
        val men = landscape.welriVex.container.children.filterIsInstance<Man>().size
        // The stop point is -400 for direction 1 and 1600 otherwise, both scaled by the view's
        // vector scale.
        val target = (if (train.direction == 1) -400f else 1600f) * landscape.view.vectorScale
        assertTrue(train.isMoving)
        // The test waits up to 120 s for state 3; at that point the train must be standing exactly
        // at its stop point.
        assertTrue(runUntil(120000) { train.getState() == 3 })
        assertFalse(train.isMoving)
        assertEquals(target, train.x, 0.01f)
        assertTrue(landscape.welriVex.container.children.filterIsInstance<Man>().size > men)
        // State 0 is expected again within 30 s of arrival, followed by disposal within a further
        // 120 s.
        assertTrue(runUntil(30000) { train.getState() == 0 })
        assertTrue(runUntil(120000) { train.isDisposed })
        assertEquals(null, part.getCurrentTrain())
        // Once the train is gone, the part has no current train and schedules the next one at
        // least 5000 ms away.
        assertTrue(part.getNextTrainTime() >= 5000L)
        assertEquals(1, sounds.count { it.first == "horn" })
        val knocks = sounds.filter { it.first == "train/wheel_knock.mp3" }
        // Every wheel knock is played with a volume in 0..1 and a pan in -1..1.
        assertTrue(knocks.isNotEmpty() && knocks.all { it.second in 0f..1f && it.third in -1f..1f })
    }

    @Test
    fun aTrainBrakesWithoutPassingItsStopAndTheNextComesOnlyAfterTheLastHasGone() {
        // Each train is a passenger train with a chance of 0.4: the seed brings both kinds in the time.
        random.Random.setSeed(2)
        val landscape = load()
        val part = landscape.trainsPart
        // The display tree is walked one level at a time. Each step takes the children of that
        // level's containers, and ifEmpty returns null to end the sequence at the leaves. The
        // levels are then flattened to count live trains.
        fun trainsOnStage(): Int = generateSequence(listOf<rs.lib.mp.pixi.DisplayObject>(landscape.view.content)) { level ->
            level.filterIsInstance<DisplayObjectContainer>().flatMap { it.children }.ifEmpty { null }
        }.flatten().count { it is Train && !it.isDisposed }
        val seen = ArrayList<Train>()
        val arrived = HashSet<Train>()
        // This runs 22500 frames of 40 ms, which is 900 s of play.
        repeat(25 * 900) {
            renderer.frame(40)
            // Frames with no current train skip the checks.
            val train = part.getCurrentTrain() ?: return@repeat
            // Once every 25 frames (each second), exactly one live train may be on stage.
            if (it % 25 == 0) assertEquals(1, trainsOnStage())
            if (train !in seen) seen.add(train)
            if (train.getState() == 3) arrived.add(train)
            if (train is PassengerTrain && train !in arrived) {
                val target = (if (train.direction == 1) -400f else 1600f) * landscape.view.vectorScale
                // Until it arrives, a passenger train may be at most 1 unit beyond its stop in its
                // heading. For example, with a direction sign of 1 and a target of 100, x = 100.5
                // passes the check and x = 102 fails it.
                assertTrue("${train.x} passes $target", (train.x - target) * train.directionSign <= 1f)
            }
        }
        assertTrue("trains seen: ${seen.size}", seen.size >= 3)
        assertTrue(seen.any { it is PassengerTrain } && seen.any { it !is PassengerTrain })
    }

    @Test
    fun aTankStandsOnItsCarAtTheScaledOffsetAsTheOtherCargoDoes() {
        // Seed 4 makes a tank cargo appear within the 600 s limit.
        random.Random.setSeed(4)
        val landscape = load()
        val scale = landscape.view.vectorScale
        fun tanks() = landscape.trainsPart.getCurrentTrain()?.container?.children.orEmpty().filterIsInstance<TrainCargo>()
            .mapNotNull { (it.content as DisplayObjectContainer).getChildByNameOrNull("tank") }
        // A scale other than 1 makes the scaling of the offset observable.
        assertTrue(scale != 1f && runUntil(600000) { tanks().isNotEmpty() })
        tanks().forEach {
            assertEquals(TerrainConfig.tankOffset.x * scale, it.x, 0.01f)
            assertEquals(TerrainConfig.tankOffset.y * scale, it.y, 0.01f)
        }
    }

    @Test
    fun aDieselsHeadlightIsLitAtNightOnly() {
        val landscape = load()
        // Here the seed is set after loading, so the loaded landscape does not consume these
        // draws.
        random.Random.setSeed(6)
        // The factory picks steam or diesel at random: trains are brought until a diesel one comes.
        var locomotive: DieselLocomotive? = null
        // Up to 40 trains are spawned. If none has a diesel locomotive, the later locomotive!!
        // throws.
        for (i in 0 until 40) {
            landscape.trainsPart.spawnDefaultTrain()
            locomotive = landscape.trainsPart.getCurrentTrain()!!.container.children.filterIsInstance<DieselLocomotive>().firstOrNull()
            if (locomotive != null) break
        }
        val headlight = (locomotive!!.content as DisplayObjectContainer).getChildByName("head_light")
        // 200 ms is 5 frames, enough for the headlight to take its daytime state.
        run(200)
        assertFalse(headlight.isVisible)
        // The clock moves to 23:00 on the same day, and a full delta is applied so the locomotive
        // sees the night.
        context.moment.setTimeMs(LocalDateTime.of(2026, 6, 21, 23, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.apply(LandscapeContextDelta.everything())
        run(200)
        assertTrue(headlight.isVisible)
    }

    @Test
    fun aSteamTrainTurnsItsWheelsWithItsWayAndPuffsSmoke() {
        val landscape = load()
        val part = landscape.trainsPart
        random.Random.setSeed(6)
        // The factory picks steam or diesel at random: trains are brought until a steam one comes.
        var locomotive: SteamLocomotive? = null
        for (i in 0 until 40) {
            part.spawnDefaultTrain()
            locomotive = part.getCurrentTrain()!!.container.children.filterIsInstance<SteamLocomotive>().firstOrNull()
            if (locomotive != null) break
        }
        val train = locomotive!!.getTrain()
        // The leading wheel's starting angle and the train's starting x are the baselines for the
        // turn.
        val wheel = locomotive.getLeadingWheel()!!
        val x = train.x
        val angle = wheel.rotation
        run(2000)
        assertTrue(train.vx > 0f)
        // The wheel turns by minus the distance travelled times the wheel ratio. For example, 50
        // units of travel at a ratio of 0.02 gives a turn of -1.
        assertEquals(-Math.abs(train.x - x) * locomotive.getWheelRatio(), wheel.rotation - angle, 0.01f)
        // Smoke puffs are added to a container named smokePuffContainer on the train's parent, not
        // on the train itself.
        val smoke = train.parent!!.getChildByName("smokePuffContainer") as DisplayObjectContainer
        assertTrue(smoke.children.isNotEmpty())
    }

    @Test
    fun aTrainsHornPointAndEngineFadeFollowTheViewsMiddleAndEdges() {
        val landscape = load()
        val view = landscape.view
        val part = landscape.trainsPart
        // Each horn is recorded as the train's x and the pan it was played with.
        val horns = ArrayList<Pair<Float, Float>>()
        val sounds = ArrayList<Sound>()
        val manager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) {
                if ("horn" in path) horns.add(Pair(part.getCurrentTrain()!!.x, pan))
            }
        }
        object : SoundDriver(manager) {
            /**
             * Each obtained sound is kept, so the engine loop's volume can be read frame by frame.
             */
            override fun obtainSound(path: String): Sound = SilentSound(path).also { sounds.add(it) }
            override fun createSound(path: String): Sound = SilentSound(path)
            override fun play(path: String, volume: Float, pan: Float, loops: Int) {}
            override fun setMuted(value: Boolean) {}
        }
        context.soundManager = manager
        // It heads right from the view's left half, at its cruise speed.
        part.spawnDefaultTrain()
        val train = part.getCurrentTrain()!!
        val locomotive = train.container.children.filterIsInstance<LocomotiveBase>().single()
        // A run sets the horn one time in five: asked a hundred times, it is set.
        repeat(100) { locomotive.randomizeTarget() }
        // This is the content x at view x 800, where the engine starts to fade.
        val right = view.toContentX(800f)
        var full = Float.NaN
        while (view.toViewX(train.x) < 1800f) {
            renderer.frame(40)
            val x = view.toViewX(train.x)
            val volume = sounds.last { "engine_loop" in it.path }.volume
            // The full volume is the one read on the first frame at or past view x 400.
            if (x >= 400f && full.isNaN()) full = volume
            if (x >= 400f && x < 800f) assertEquals("at stage x $x", full, volume, 0.0001f)
            // Past view x 800, the volume falls linearly over the train's span. For example, with
            // a span of 400 and a train 100 past the fade point, the volume is 0.75 of full. The
            // tolerance is 1% of full.
            if (x >= 800f) assertEquals("at stage x $x", full * (1 - (train.x - right) / train.getSpan()), volume, full * 0.01f)
        }
        assertTrue(full > 0f)
        // The horn sounds its delay (steam 1 s, diesel 2 s) after the front passes the view's middle, panned there.
        val delay = if (locomotive is SteamLocomotive) 1000f else 2000f
        // Moving the horn's x back by the delay's travel must land on the view's middle. The
        // tolerance of vx times 80 allows two frames of travel.
        assertEquals(view.toContentX(400f), horns.single().first - train.vx * delay, train.vx * 80)
        assertEquals(0f, horns.single().second, 0.05f)
    }
}
