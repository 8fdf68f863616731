package americana

import app.street.DoorLocation
import app.street.DoorScript
import app.street.RoadLocation
import app.cafe.ManCafeDrinkScript
import app.cafe.ManCafeEntranceScript
import app.town.car.LaneArea
import util.RandomTimer
import app.town.car.Car
import halloween.PumpkinActor
import org.junit.Assert.assertSame
import welrivex.man.Man
import welrivex.man.ManRouteScript
import welrivex.man.WomanActor
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.RsMotionEvent
import sound.SoundManager
import stage.WeatherStage
import start.Options
import start.describe
import start.loadThroughStart
import start.takesTapsAlone
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * The American town loaded through the start: scene build, street actors, cafe hours, pumpkins and
 * the ground's parallax. Each test builds its own renderer, stage and context.
 */
class AmericanaLandscapeTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    private fun load(date: LocalDateTime): Landscape {
        // The street starts its walkers, as the start has it (another test may have turned them off).
        app.street.WelriVex.startMenu = true
        // The date and time go in as start options, the same way the command line sets them.
        Options(listOf("americana", "--date", date.toLocalDate().toString(), "--time", date.toLocalTime().toString())).applyTo(context)
        // Ten 40 ms frames let the loaded scene settle before any check.
        return loadThroughStart("americana", context, stage, renderer).also { repeat(10) { renderer.frame(40) } }
    }

    private fun part(root: LandscapePart, name: String): LandscapePart {
        // Depth-first search: the first part found with the name wins.
        fun find(p: LandscapePart): LandscapePart? = if (p.name == name) p else p.children.firstNotNullOfOrNull { find(it) }
        // Fails with the missing name rather than returning a bare null.
        return checkNotNull(find(root)) { "no part $name" }
    }

    /**
     * Walks the whole stage, so a pumpkin anywhere in the display tree counts.
     */
    private fun pumpkins(): List<PumpkinActor> {
        val found = ArrayList<PumpkinActor>()
        fun collect(d: DisplayObject) {
            if (d is PumpkinActor) found.add(d)
            if (d is DisplayObjectContainer) d.children.forEach { collect(it) }
        }
        collect(stage)
        return found
    }

    @Test
    fun buildsTheTownSceneWithTheNewYearTreeInWinter() {
        val landscape = load(LocalDateTime.of(2026, 12, 31, 12, 0))
        assertEquals(1.0666667f, landscape.view.vectorScale, 0f)
        assertTrue(landscape.view.heightMap is HeightAdjustedGround)
        for (name in listOf("mountains", "mountain1", "mountain2", "farHills", "bushes", "fence", "clouds", "balloons", "secondLine", "ground2", "ground1", "birds",
                "welriVex", "backdrop", "cafe", "garland", "lantern", "bench", "puddle")) {
            assertTrue(name, part(landscape.rootPart, name).isAttached)
        }
        // The mountains are stretched to the scene's width.
        assertEquals(1280f, part(landscape.rootPart, "mountain1").container.width, 0.01f)
        // The sky dome, in the fitted content, reaches the view's far corner (800 x 600).
        val sphere = landscape.view.content.sphereView!!
        val corner = landscape.view.content.localToGlobal(PixiPoint(sphere.width, sphere.height))
        assertEquals(800f, corner.x, 0.5f)
        assertEquals(600f, corner.y, 0.5f)
        assertTrue(part(landscape.rootPart, "newyearTree").container.isVisible)
        assertTrue(part(landscape.rootPart, "snowman").container.isVisible)
        // This depends on the exact text that describe gives, so a change to its format breaks the
        // check.
        assertTrue(describe(landscape, stage).contains("NewYearTreePart \"newyearTree\" play=true distance=244.0"))
        // There are no pumpkins outside Halloween.
        assertTrue(pumpkins().isEmpty())
    }

    private fun actors(): List<DisplayObject> {
        val found = ArrayList<DisplayObject>()
        fun collect(d: DisplayObject) {
            if (d is LandscapeActor) found.add(d)
            if (d is DisplayObjectContainer) d.children.forEach { collect(it) }
        }
        collect(stage)
        return found
    }

    @Test
    fun theStreetHasMenAndCarsAndTheGatesOfBothHouseLines() {
        val street = (load(LocalDateTime.of(2026, 6, 22, 12, 0)) as AmericanaLandscape).welriVex
        assertTrue(actors().any { it is Man })
        assertTrue(actors().any { it is Car })
        // Line 1 doors on the main street, line 2 doors on the front street, each where its door is drawn.
        val house1 = street.findLocationById("house1") as DoorLocation
        assertSame(street.streets[1], house1.road)
        assertEquals(40f + 67 + 8, house1.positionX, 0.01f)
        val townHall = street.findLocationById("townHall.door2") as DoorLocation
        assertSame(street.streets[4], townHall.road)
        assertEquals(700f + 184 + 8, townHall.positionX, 0.01f)
        // Ten doors, and the gates of the first line's two house areas.
        assertEquals(12, street.gateLocations.size)
        // Cars stop at the doors of the line their lane passes: line 1 in the crossing lane, line 2 in the far one.
        assertTrue((street.streets[0] as LaneArea).lanes[0].locations!!.contains(house1))
        assertTrue((street.streets[3] as LaneArea).lanes[0].locations!!.contains(townHall))
        // A man who comes out of a gate is routed from it onto the street.
        val man = street.menController.createMan(6)
        house1.onManLeave(man)
        assertSame(street.container, man.parent)
        assertTrue(man.script != null)
    }

    @Test
    fun disposedWhileAManWalksOutOfADoorTheStreetRoutesNoOneAndEndsWithoutAThrow() {
        val landscape = load(LocalDateTime.of(2026, 6, 22, 19, 0)) as AmericanaLandscape
        val man = landscape.welriVex.menController.createMan(6)
        (landscape.welriVex.findLocationById("house1") as DoorLocation).onManLeave(man)
        // One frame puts him into the door script before the landscape is disposed.
        renderer.frame(40)
        // He is in the doorway, a walk that lasts the door's swing, as the landscape is disposed.
        val route = man.script as ManRouteScript
        assertTrue(route.subScript.let { it is DoorScript && it.isRunning })
        // Disposing mid-walk must cancel the route and dispose the man, and nothing may throw.
        landscape.dispose()
        assertTrue(man.isDisposed && route.isCancelled)
    }

    @Test
    fun aPressAndReleaseOnAWomanOfTheStreetMakesHerLaugh() {
        // A fixed seed keeps the same women in the same places.
        random.Random.setSeed(3)
        load(LocalDateTime.of(2026, 6, 22, 12, 0))
        // 20 s of frames give the walkers time to reach the street.
        repeat(20 * 25) { renderer.frame(40) }
        val played = ArrayList<String>()
        // The recorder is swapped in after the wait, so only the tap's sounds land in played.
        context.soundManager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) { played.add(path) }
        }
        // The nearest woman, drawn over the others; a press and release at the middle of her drawn body.
        val woman = actors().filterIsInstance<WomanActor>().maxBy { it.worldZ }
        takesTapsAlone(woman)
        val drawn = DisplayBounds.compute(woman.content as DisplayObjectContainer)
        val at = woman.content.localToGlobal(PixiPoint(drawn.x + drawn.width / 2, drawn.y + drawn.height / 2))
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, at.x, at.y, true), 0L)
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, at.x, at.y, true), 0L)
        // Any of the six laugh clips counts. On a failure the message prints what did play.
        assertTrue(played.toString(), played.any { it.matches(Regex("yolib/woman_laugh-0[1-6]")) })
    }

    @Test
    fun cafeSeatsMenWhileOpenAndEachLeavesAfterHisDrink() {
        // At 20:30 the cafe is inside its hours, so men are seated as soon as it loads.
        val street = (load(LocalDateTime.of(2026, 6, 26, 20, 30)) as AmericanaLandscape).welriVex
        val cafe = checkNotNull(street.cafe)
        assertTrue(cafe.isOpen && cafe.isWeatherOk())
        val seated = cafe.getChairs().mapNotNull { it.occupant }
        assertTrue(seated.isNotEmpty())
        // Each stays 30 to 60 s, drinks (the clip's end lets him go) and walks off by route.
        repeat(1750) { renderer.frame(40) }
        for (man in seated) {
            assertTrue(cafe.getChairs().none { it.occupant === man })
        }
    }

    @Test
    fun aManStandsStillAtHisChairBeforeSittingAndOfTwoAtATableOneSendsTheOtherOff() {
        random.Random.setSeed(4)
        // Loaded at 4:00 while the cafe is closed and every chair is empty, then moved to 20:30 to
        // open it.
        val street = (load(LocalDateTime.of(2026, 6, 26, 4, 0)) as AmericanaLandscape).welriVex
        context.moment.setTimeMs(LocalDateTime.of(2026, 6, 26, 20, 30).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.apply(LandscapeContextDelta().also { it.moment = true })
        val cafe = checkNotNull(street.cafe)
        // Each would stay ten minutes.
        cafe.spawnTimer = RandomTimer(600000f, 600000f)
        val (chair1, chair2) = cafe.getChairs()
        val second = street.menController.createIdleMan()
        chair2.onManEnter(second)
        val first = street.menController.createIdleMan()
        // He starts on a road location at his chair's own spot, so the entrance script has no walk
        // before he stands.
        first.enterLocation(RoadLocation().also { it.road = chair1.road; it.positionX = chair1.positionX; it.positionZ = chair1.positionZ })
        first.runScript(ManCafeEntranceScript(first, chair1, 3))
        renderer.frame(40)
        // At his chair he stands still, in his standing clip, for half a second before he sits.
        assertEquals("default", first.getRig().armature?.animation?.currentState?.name)
        // With the first frame this makes 16 × 40 = 640 ms, past the half second.
        repeat(15) { renderer.frame(40) }
        assertTrue(first.script is ManCafeDrinkScript)
        // Within a minute one of the two drinks and sends the other off.
        repeat(65 * 25) { renderer.frame(40) }
        // Exactly one of the two is still seated.
        assertEquals(1, listOf(first, second).count { man -> cafe.getChairs().any { it.occupant === man } })
    }

    @Test
    fun cafeOpensFromNineToOneAndNotInTheRainOrCold() {
        val street = (load(LocalDateTime.of(2026, 6, 22, 4, 0)) as AmericanaLandscape).welriVex
        val cafe = checkNotNull(street.cafe)
        assertFalse(cafe.isOpen)
        assertTrue(cafe.getChairs().all { it.occupant == null })
        // Hour 0 is open and hour 1 closed, so the hours run past midnight and end at one.
        for ((hour, open) in listOf(9 to true, 0 to true, 1 to false, 8 to false)) {
            // The following day, so each hour is a fresh moment after the load.
            context.moment.setTimeMs(LocalDateTime.of(2026, 6, 23, hour, 30).toInstant(ZoneOffset.UTC).toEpochMilli())
            context.apply(LandscapeContextDelta().also { it.moment = true })
            assertEquals("$hour:30", open, cafe.isOpen)
        }
        // The start's weather: rain, or -5 C in its 2 m/s wind (feels like -8), keeps the sitters away.
        for (weather in listOf(listOf("--precipitation", "rain"), listOf("--temp", "-5"))) {
            Options(listOf("americana") + weather).applyTo(context)
            assertFalse(cafe.isWeatherOk())
        }
    }

    @Test
    fun pumpkinsStandOnTheGroundOnHalloweenOnlyAndLightUpByTapAtNight() {
        load(LocalDateTime.of(2026, 10, 31, 22, 0))
        val standing = pumpkins().sortedBy { it.worldX }
        // Sorted by x, so index 0 is the leftmost pumpkin.
        assertEquals(2, standing.size)
        // Each is measured as large as its art, once the art is in (30 x 24).
        assertEquals(listOf(30f, 24f), listOf(standing[0].width, standing[0].height))
        val scale = 1.0666667f
        // Its worldZ comes from the height map at its y of 1132 scaled, so it stands on the
        // ground.
        assertEquals(standing[0].landscapeView.heightMap.heightAt(1132 * scale), standing[0].worldZ, 0f)
        assertEquals(1132 * scale, standing[0].y, 0.01f)
        val night = standing[0].getContainer().getChildByName("night")
        assertTrue(night.isVisible)
        takesTapsAlone(standing[0])
        // A tap at its origin turns off the night glow.
        val at = standing[0].localToGlobal(PixiPoint(0f, 0f))
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_DOWN, at.x, at.y, true), 0L)
        stage.handleRsEvent(RsMotionEvent(RsMotionEvent.ACTION_UP, at.x, at.y, true), 0L)
        assertFalse(night.isVisible)

        // The next day at the same hour: Halloween is over, so the pumpkins go.
        context.moment.setTimeMs(LocalDateTime.of(2026, 11, 1, 22, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.apply(LandscapeContextDelta().also { it.moment = true })
        assertTrue(pumpkins().isEmpty())
    }

    @Test
    fun groundBelowTheStreetFollowsTheParallaxOfItsDepth() {
        val view = load(LocalDateTime.of(2026, 6, 21, 12, 0)).view
        val ground = view.heightMap
        val scale = view.vectorScale
        var changes = 0
        // This counts how often the ground signals a change.
        ground.onChange.add { changes++ }
        // Setting a shift signals the ground once, even when the shift is zero.
        view.setParallaxShift(0f, 0f)
        assertEquals(1, changes)
        // With no shift the ground runs straight between its control points (1051, 1097) and (1200, 775).
        assertEquals(1097 * scale, ground.heightAt(1051 * scale), 0.01f)
        assertEquals(775 * scale, ground.heightAt(1200 * scale), 0.01f)
        // At the midpoint, 1125.5 is halfway between 1051 and 1200, giving (1097 + 775) / 2 = 936.
        assertEquals(936 * scale, ground.heightAt(1125.5f * scale), 0.01f)
        val far = ground.heightAt(900f)
        val near = ground.heightAt(1090f)
        view.setParallaxShift(0f, 60f)
        assertEquals(2, changes)
        // Above 975 the ground keeps its place; below it, it moves by the parallax between distance 220 and its own.
        assertEquals(far, ground.heightAt(900f), 0f)
        assertNotEquals(near, ground.heightAt(1090f), 0.01f)
    }
}
