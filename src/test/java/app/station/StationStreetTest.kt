package app.station

import app.street.DoorLocation
import bench.SitScript
import creature.CreatureDragBehavior
import app.street.Street
import dog.Dog
import halloween.GhostActor
import moroz.Moroz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.RsMotionEvent
import sound.SoundManager
import stage.WeatherStage
import train.Train
import train.TrainCar
import start.loadThroughStart
import welrivex.man.Man
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset

/** The street life of the station, built and ticked through the start's path. */
class StationStreetTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    private fun load(date: LocalDateTime): StationLandscape {
        // The context is set and applied before the load, so the landscape is built at this
        // moment, temperature and play state.
        context.moment.setTimeMs(date.toInstant(ZoneOffset.UTC).toEpochMilli())
        context.weather.temperature.value = 20f
        context.setPlay(true)
        context.apply(LandscapeContextDelta.everything())
        return loadThroughStart("station", context, stage, renderer) as StationLandscape
    }

    /**
     * 25 frames of 40 ms per second.
     */
    private fun run(seconds: Int) = repeat(seconds * 25) { renderer.frame(40) }

    private fun men(landscape: StationLandscape) = landscape.welriVex.container.children.filterIsInstance<Man>()

    /** The trains are drawn over the street: a passing one takes no taps here, as a tap is for the topmost actor hit. */
    private fun trainsTakeNoTaps() {
        fun walk(d: DisplayObject) {
            // A train over the dog would take the tap otherwise.
            if (d is Train || d is TrainCar) d.isInteractive = false
            if (d is DisplayObjectContainer) d.children.forEach { walk(it) }
        }
        walk(stage)
    }

    @Test
    fun menAppearWalkTheirRoutesAndLeaveTheStreet() {
        val landscape = load(LocalDateTime.of(2026, 6, 21, 12, 0))
        val seen = LinkedHashMap<Man, Float>()
        var moved = false
        val street = landscape.welriVex.streets[0]
        var beyond = 0f
        // 30 rounds of 10 s: 300 s of street life.
        repeat(30) {
            repeat(10) {
                run(1)
                // beyond is the farthest any man has stood outside the street's [minX, maxX].
                for (man in men(landscape)) beyond = maxOf(beyond, street.minX - man.worldX, man.worldX - street.maxX)
            }
            for (man in men(landscape)) {
                // Each man's first seen x; moved is set once any man is later seen elsewhere.
                val x = seen.getOrPut(man) { man.worldX }
                if (x != man.worldX) moved = true
            }
        }
        assertTrue(men(landscape).size >= 5)
        assertTrue(moved)
        // Walk clips run at their pace, so a leaver exits within a step or so of the street's end.
        assertTrue("$beyond", beyond < 100f)
        // At least one man seen has gone: disposed and no longer held by the street.
        assertTrue(seen.keys.any { it.isDisposed && !landscape.welriVex.containsMan(it) })
    }

    @Test
    fun walkersStandOnTheStreetsGroundInTheView() {
        val landscape = load(LocalDateTime.of(2026, 6, 21, 12, 0))
        run(5)
        val street = landscape.welriVex.streetSegments[0] as Street
        // Walkers are the men on the ground (worldY 0) within the street's depth.
        val walkers = men(landscape).filter { it.worldY == 0f && it.worldZ in street.minZ..street.maxZ }
        assertTrue(walkers.size >= 5)
        for (man in walkers) {
            // The station's ground: screen y 1163 at depth 790, 1172 at 778 (vector units, at its scale 16/15).
            assertEquals(1163f * 16 / 15 + (790f * 16 / 15 - man.worldZ) * 0.75f, man.y, 0.01f)
            // The stage is 600 tall, so every walker is on screen.
            assertTrue(man.parent!!.localToGlobal(PixiPoint(man.x, man.y)).y in 0f..600f)
        }
    }

    @Test
    fun menWhoExitAreRemovedAndTheCrowdStaysNearItsCount() {
        val landscape = load(LocalDateTime.of(2026, 6, 21, 12, 0))
        // No train brings passengers on top of the crowd.
        landscape.trainsPart.getCurrentTrain()?.dispose()
        landscape.trainsPart.setNextTrainTime(-1L)
        val controller = landscape.welriVex.menController
        // The crowd's count is maxMen scaled by the daylight factor, truncated.
        val target = (controller.maxMen * controller.density.daylightFactor).toInt()
        val exited = HashSet<Man>()
        val listener = EventListener<ActorEvent> { exited.add(it.actor as Man) }
        // Below its count, the crowd gains a man within the refill timer's longest delay
        // (1.5 * 20 s / count) of its last change, as a leaver restarts that delay.
        val longestDelayMs = 1.5f * 20000 / target
        // Leavers one after another may put off a refill, not stop it: the crowd is back at its count
        // within a minute of falling below it.
        var last = men(landscape).size
        var sinceChangeMs = 0
        var belowMs = 0
        // 24 rounds of 250 frames: 240 s.
        repeat(24) {
            // Men who appear during a round get the listener in a later round. exited is a set, so
            // a man given the listener more than once counts once.
            men(landscape).forEach { it.onExit.add(listener) }
            repeat(250) {
                renderer.frame(40)
                val count = men(landscape).size
                // Reset on any change in the count, up or down.
                sinceChangeMs = if (count == last) sinceChangeMs + 40 else 0
                belowMs = if (count < target) belowMs + 40 else 0
                last = count
                // At most 6 over the count. Below it, only for the longest refill delay plus one
                // frame since the last change: for a count of 10 that is 3000 + 40 ms.
                assertTrue("$count men, ${sinceChangeMs} ms", count <= target + 6 && (count >= target || sinceChangeMs <= longestDelayMs + 40))
                assertTrue("below its count for $belowMs ms", belowMs <= 60000)
            }
        }
        assertTrue(exited.isNotEmpty())
        assertTrue(exited.none { landscape.welriVex.containsMan(it) || it.parent != null })
    }

    @Test
    fun theCrowdStaysWithinItsCountWithTrainsAndMenGoInAndOutOfTheDoors() {
        random.Random.setSeed(3)
        val landscape = load(LocalDateTime.of(2026, 6, 21, 8, 30))
        val controller = landscape.welriVex.menController
        // A passenger train lets at most 12 off on top of the crowd.
        val most = (controller.maxMen * controller.density.daylightFactor).toInt() + 12
        val doors = landscape.welriVex.locations.filterIsInstance<DoorLocation>()
        val seen = HashSet<Man>()
        var cameOut = 0
        // 300 s at 25 frames a second.
        repeat(300 * 25) {
            renderer.frame(40)
            val men = men(landscape)
            // seen.add is true only on a man's first sighting, so this counts men first seen at a
            // door: those who came out of one.
            for (man in men) if (seen.add(man) && man.location is DoorLocation) cameOut++
            assertTrue("${men.size} men", men.size <= most)
        }
        assertTrue(cameOut > 0)
        assertTrue(doors.sumOf { it.door.enteredCount } > 0)
    }

    @Test
    fun deathShowsOnHalloweenAndSantaWalksInTheNewYearSeason() {
        val halloween = load(LocalDateTime.of(2026, 10, 31, 12, 0))
        // On October 31 there is exactly one ghost, named death, and no Santa.
        assertEquals(1, halloween.welriVex.container.children.filterIsInstance<GhostActor>().count { it.name == "death" })
        assertTrue(men(halloween).none { it is Moroz })

        val newYear = load(LocalDateTime.of(2026, 12, 30, 12, 0))
        assertTrue(newYear.welriVex.container.children.none { it is GhostActor })
        val santa = men(newYear).single { it is Moroz }
        // Santa wears the coat texture on his Body bone.
        assertTrue((santa.body.requireArmature().requireBone("Body").sprite as Sprite).texture.name.endsWith("/coat"))
        val x = santa.worldX
        run(5)
        assertNotEquals(x, santa.worldX)
    }

    @Test
    fun dogWalksTheStreetBesideItsOwnerHopsAndBarksOnAPressAndRelease() {
        // The street's random picks are seeded, so the dog's walk does not hang on earlier tests.
        random.Random.setSeed(5)
        val landscape = load(LocalDateTime.of(2026, 6, 21, 12, 0))
        // The spawned dog: actors are kept in depth order, so it need not be the last child.
        val before = landscape.welriVex.container.children.filterIsInstance<Dog>().toSet()
        landscape.welriVex.dogSpawner!!.spawnOne(false)
        val dog = landscape.welriVex.container.children.filterIsInstance<Dog>().first { it !in before }
        val x = dog.worldX
        run(2)
        assertNotEquals(x, dog.worldX)
        assertEquals("Profile", dog.body.armature!!.armatureName)

        val barks = ArrayList<String>()
        context.soundManager = object : SoundManager(File("sounds")) {
            // Only sounds louder than 0.05 are kept as barks.
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) { if (volume > 0.05f) barks.add(path) }
        }
        trainsTakeNoTaps()
        // A press and release at the middle of the drawn dog, through the stage's input.
        val drawn = DisplayBounds.compute(dog.content as Container)
        val p = dog.content.localToGlobal(PixiPoint(drawn.x + drawn.width / 2, drawn.y + drawn.height / 2))
        // Down and up at one point and one time: a press and release with no drag.
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y, true), 0L)
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y, true), 0L)
        // One of the clips dog-05 to dog-08.
        assertTrue(barks.toString(), barks.any { it.matches(Regex("yolib/dog-0[5-8]")) })
        val rest = dog.worldY
        repeat(4) { renderer.frame(40) }
        // The hop lifts the dog within 4 frames.
        assertNotEquals(rest, dog.worldY)
    }

    @Test
    fun aDogLiftedByAnUpwardDragSwaysBackDownToItsGroundLineAndWalksOn() {
        random.Random.setSeed(5)
        val landscape = load(LocalDateTime.of(2026, 6, 21, 12, 0))
        landscape.welriVex.dogSpawner!!.spawnOne(false)
        val dog = landscape.welriVex.container.children.filterIsInstance<Dog>().last()
        run(1)
        // Kept so the test can check that the same walk comes back after the drag.
        val walk = dog.script!!
        val barks = ArrayList<String>()
        context.soundManager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) { barks.add(path) }
        }
        val drawn = DisplayBounds.compute(dog.content as Container)
        val p = dog.content.localToGlobal(PixiPoint(drawn.x + drawn.width / 2, drawn.y + drawn.height / 2))
        trainsTakeNoTaps()
        stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y, true))
        // The press alone makes a sound and hands the dog to the drag behaviour.
        assertTrue(barks.isNotEmpty() && dog.script is CreatureDragBehavior)
        repeat(10) { renderer.frame(40) }
        for (i in 1..6) {
            // Drags straight up 10 px a frame, ending 60 px above the press.
            stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_MOVE, p.x, p.y - 10f * i, true))
            renderer.frame(40)
        }
        // World y is the height above its ground line.
        val lifted = dog.worldY
        assertTrue("lifted to $lifted", lifted > 20f)
        // Lifted, it follows the finger sideways too.
        val held = dog.worldX
        stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_MOVE, p.x + 30f, p.y - 60f, true))
        assertTrue("moved ${dog.worldX - held}", dog.worldX > held + 10f)
        stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y - 60f, true))
        repeat(5) { renderer.frame(40) }
        // 200 ms after the release it is still falling, between its ground line and the height it
        // was held at, and tilted.
        assertTrue(dog.worldY > 0f && dog.worldY < lifted && dog.rotation != 0f)
        // 3 s at 160 units a second is room for 480 units of fall.
        run(3)
        // 160 units a second: down on its ground line, upright, and its walk goes on.
        assertEquals(0f, dog.worldY)
        assertTrue(dog.rotation == 0f && dog.customTransform == null && dog.script === walk && walk.isPlay)
        val x = dog.worldX
        run(1)
        assertNotEquals(x, dog.worldX)
    }

    @Test
    fun shotResetsTheStreetAndFillsTheCrowdAtFullDensity() {
        // At 3:00 the crowd is thin; the shot must raise it to full density.
        val landscape = load(LocalDateTime.of(2026, 6, 21, 3, 0))
        run(5)
        val before = men(landscape)
        landscape.trainsPart.getCurrentTrain()?.dispose()
        landscape.trainsPart.setCurrentTrain(null)
        // The shot's seats (each taken at a chance) and its train's side are drawn from the
        // program's seeded source: this seed seats six and sends the train from the right.
        random.Random.setSeed(11)
        var called = false
        // The callback is checked right after the call, so it must run before prepareShot returns.
        landscape.prepareShot("shot") { called = true }
        assertTrue(called)
        assertTrue(before.all { it.isDisposed })
        assertEquals(1f, landscape.welriVex.menController.density.daylightFactor)
        assertTrue(men(landscape).size > before.size)
        val sitters = men(landscape).filter { it.script is SitScript }
        assertTrue(sitters.isNotEmpty() && sitters.all { it.body.requireArmature().armatureName == "Sit" })
        // A train from the right enters at the view's right edge, one from the left at its left edge.
        val train = checkNotNull(landscape.trainsPart.getCurrentTrain())
        // Direction 1 enters at stage x 800, any other at 0, within half a pixel.
        assertEquals(if (train.direction == 1) 800f else 0f, train.parent!!.localToGlobal(PixiPoint(train.x, train.y)).x, 0.5f)
    }
}
