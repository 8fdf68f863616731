/*
 * Loads the town landscape through the start path, with Options setting the date and time, then
 * checks which decorations, lights, windows, doors and people show. Applying new Options to the
 * same context updates the loaded landscape in place, so a test can move from day to night without
 * rebuilding it. Parts are found by a depth-first search of the part tree by name, and display
 * objects by name within a part's container. The houses tests swap in a SoundManager that records
 * each played path instead of playing it.
 */
package app.landscape.town

import app.lighting.LightPart
import start.loadThroughStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.Options
import start.startStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

/** The town landscape built through the start (id town), loaded and ticked at the given date and time. */
class TownLandscapeTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts with its own
     * renderer.
     */
    private val renderer = MpPixiRenderer()
    private lateinit var context: LandscapeContext
    private lateinit var landscape: Landscape

    /**
     * Each call replaces context and landscape, so after a second build every assertion refers to
     * the newer town.
     */
    private fun build(date: String, time: String) {
        val stage = WeatherStage(renderer)
        context = LandscapeContext(renderer)
        // The argument list is parsed like a command line: the landscape id, then the --date and
        // --time values.
        Options(listOf("town", "--date", date, "--time", time)).applyTo(context)
        landscape = loadThroughStart("town", context, stage, renderer)
    }

    private fun part(name: String): LandscapePart {
        // Pre-order search: a part is checked before its children, and with duplicate names the
        // first one found wins.
        fun find(p: LandscapePart): LandscapePart? = if (p.name == name) p else p.children.firstNotNullOfOrNull { find(it) }
        // A missing part fails with its name in the message rather than with a bare null.
        return checkNotNull(find(landscape.rootPart)) { "no part $name" }
    }

    private fun child(part: String, name: String): DisplayObject = part(part).container.getChildByName(name)

    /**
     * Every child of the part's container is cast to a container; any other kind of child throws
     * ClassCastException.
     */
    private fun bulbs(name: String) = part(name).container.children.map { (it as DisplayObjectContainer) }

    @Test
    fun decorationsFollowSeasonNotableDatesAndLight() {
        // February 14 at noon.
        build("2026-02-14", "12:00")
        // Valentine's day: the angel stands in the sweeper's place; no season lights in February.
        assertTrue(child("sweeperPlace", "angel").isVisible)
        assertFalse(child("sweeperPlace", "sweeper").isVisible)
        assertFalse(child("streetLights", "lights").isVisible)
        // A poster of the art replaced the stub, clipped to it.
        val poster = child("poster", "container") as DisplayObjectContainer
        // The poster container holds exactly one child, and that child's name starts with
        // "Poster".
        assertTrue(poster.children.single().name!!.startsWith("Poster"))
        assertEquals(100f, poster.clipRect!!.width)

        build("2026-12-20", "12:00")
        // In December the angel is not in the container at all, rather than merely hidden.
        assertNull(part("sweeperPlace").container.getChildByNameOrNull("angel"))
        assertTrue(child("sweeperPlace", "sweeper").isVisible)
        assertTrue(child("streetLights", "lights").isVisible)
        assertTrue(child("tree1", "snow").isVisible)
        // The first colour channel of the tree body by day is kept to compare with the same
        // channel at night.
        val dayBody = child("tree1", "body").colorTransform!![0]

        // Only the time moves, to 21:00, and the change is applied to the live context without
        // rebuilding.
        Options(listOf("town", "--date", "2026-12-20", "--time", "21:00")).applyTo(context)
        assertFalse(part("sweeperPlace").container.isVisible)
        // At night the tree body's first channel drops below its daytime value.
        assertTrue(child("tree1", "body").colorTransform!![0] < dayBody)
    }

    @Test
    fun snowComesWhenTheLiveDateTurnsToDecember() {
        // startStage returns its own renderer, stage and context; this local renderer shadows the
        // field, so the frames below tick the started stage.
        val (renderer, stage, context) = startStage(Options(listOf("town", "--date", "2026-11-30", "--time", "23:59", "--live")))
        landscape = loadThroughStart("town", context, stage, renderer)
        val snow = listOf("first_line_house_3", "poster", "streetLights").map { child(it, "snow") }
        assertTrue(snow.none { it.isVisible })
        // 25 frames of 40 make one second, so 25 * 61 frames carry the live clock from 23:59 past
        // midnight into December 1.
        repeat(25 * 61) { renderer.frame(40) }
        context.moment.setLive(false)
        assertTrue(snow.all { it.isVisible })
    }

    @Test
    fun garlandBulbsShowAtNightWithTheLightsOnAndPulseByStyle() {
        build("2026-12-20", "21:00")
        assertTrue(part("GarlandLamps").container.isVisible)
        // copyOf keeps this moment's values even if the transform arrays are later rewritten in
        // place.
        val pulsing = bulbs("GarlandLamps").map { it.colorTransform!!.copyOf() }
        val steady = bulbs("GarlandTree4").map { it.colorTransform!!.copyOf() }
        repeat(12) { renderer.frame(40) }
        // Style 1 bulbs pulse, each with its own phase; style 2 bulbs stay fully lit.
        assertNotEquals(pulsing.map { it.toList() }, bulbs("GarlandLamps").map { it.colorTransform!!.toList() })
        assertEquals(steady.map { it.toList() }, bulbs("GarlandTree4").map { it.colorTransform!!.toList() })
        // The steady bulbs' first three channels are exactly 1.
        assertTrue(steady.all { it[0] == 1f && it[1] == 1f && it[2] == 1f })

        // Switching the lights off hides the whole lamp garland; the lights are switched back on
        // before the daytime check.
        context.lights.setOn(false)
        assertFalse(part("GarlandLamps").container.isVisible)
        context.lights.setOn(true)
        // At noon the tree garland is hidden even with the lights on.
        Options(listOf("town", "--date", "2026-12-21", "--time", "12:00")).applyTo(context)
        assertFalse((part("GarlandTree4") as LightPart).container.isVisible)
    }
}

/** The first line's houses and the life in their windows, in the town built through the start. */
class TownHousesTest {
    private val renderer = MpPixiRenderer()
    /**
     * This context lives for the whole test, so Options applied later act on the landscape built
     * from it.
     */
    private val context = LandscapeContext(renderer)
    private val sounds = mutableListOf<String>()
    private lateinit var landscape: Landscape

    private fun build(date: String, time: String) {
        val stage = WeatherStage(renderer)
        // The overriding subclass only records the path, so the tests can assert which sounds were
        // asked for.
        context.soundManager = object : sound.SoundManager(java.io.File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) {
                sounds.add(path)
            }
        }
        Options(listOf("town", "--date", date, "--time", time)).applyTo(context)
        landscape = loadThroughStart("town", context, stage, renderer)
    }

    private fun house(n: Int): house.Building {
        fun find(p: LandscapePart): LandscapePart? = if (p.name == "first_line_house_$n") p else p.children.firstNotNullOfOrNull { find(it) }
        // If no part has this name, the null result fails the cast.
        return find(landscape.rootPart) as house.Building
    }

    /**
     * single fails unless the house has exactly one window with that name.
     */
    private fun window(n: Int, name: String) = house(n).lightController().allWindows().single { it.name == name }

    @Test
    fun housesLightWindowsOnTheirSchedulesAndDoorsSwingOpen() {
        build("2026-12-20", "21:00")
        assertTrue(window(1, "w7").isLit())
        assertTrue(window(7, "w3").isLit())
        assertFalse(window(4, "w1").isLit())
        // Lit windows glow warmer than the dark ones.
        val lit = house(1).container.getChildByName("w7").colorTransform!!
        // A lit window's third channel is below its first.
        assertTrue(lit[2] < lit[0])

        // By day only the shop is lit, within its hours.
        Options(listOf("town", "--date", "2026-12-21", "--time", "12:00")).applyTo(context)
        assertTrue(window(1, "w7").isLit())
        assertFalse(window(7, "w3").isLit())
        Options(listOf("town", "--date", "2026-12-21", "--time", "23:30")).applyTo(context)
        assertFalse(window(1, "w7").isLit())

        // Across all its rooms, house 6 has exactly one door.
        val door = house(6).lightController().rooms.flatMap { it.doors }.single()
        val dob = house(6).container.getChildByName("door")
        // Clearing first means sounds.first() is the first sound after the door opens.
        sounds.clear()
        door.setOpen(true)
        repeat(25) { renderer.frame(40) }
        // Men on the street may open other doors meanwhile.
        assertEquals("door_open-01", sounds.first())
        // After 25 frames the open door is drawn at a horizontal scale of 0.2; closing it brings
        // the scale back to 1.
        assertEquals(0.2f, dob.scaleX, 1e-4f)
        sounds.clear()
        door.setOpen(false)
        repeat(25) { renderer.frame(40) }
        // Membership is checked, not position, because other doors can sound in the same second.
        assertTrue(sounds.toString(), "door_close-03" in sounds)
        assertEquals(1f, dob.scaleX, 1e-4f)
    }

    @Test
    fun peopleInALitWindowWalkShowAndSound() {
        build("2026-12-20", "20:30")
        val w6 = window(4, "w6")
        assertTrue(w6.isLit())
        // House 4 holds exactly one PeopleComponent among its children.
        val people = house(4).container.children.filterIsInstance<app.people.PeopleComponent>().single()
        val seen = mutableSetOf<String>()
        var frames = 0
        // The loop runs until it has seen both a sprite named "...Profile" and one that is not,
        // giving up after 60000 frames.
        while (frames < 60000 && !(seen.any { it.endsWith("Profile") } && seen.any { !it.endsWith("Profile") })) {
            renderer.frame(40)
            frames++
            val sprite = people.children.singleOrNull() ?: continue
            // Each sprite name is checked only once, the first time it appears.
            if (sprite.name!! in seen) continue
            seen.add(sprite.name!!)
            val x = sprite.x
            val alpha = sprite.alpha
            val y = sprite.y
            repeat(5) { renderer.frame(40) }
            // Walkers cross the window, people come closer and fade in, the cat rises.
            assertTrue(sprite.name, sprite.x != x || sprite.alpha != alpha || sprite.y != y)
            if (!sprite.name!!.endsWith("Profile")) {
                (house(4).container.getChildByName("w6") as rs.lib.mp.pixi.Sprite).onMotion.dispatch(
                    rs.lib.mp.pixi.RsMotionEvent(rs.lib.mp.pixi.RsMotionEvent.ACTION_UP, 0f, 0f, true))
                // Tapping the lit window for a non-profile sprite must play one of the gasp, hmm
                // or cat sounds matching the pattern.
                assertTrue(sounds.last(), sounds.last().matches(Regex("yolib/(man_gasp|woman_hmm|cat)-0\\d")))
            }
        }
        // The message shows the names seen and the frame count if the loop gave up.
        assertTrue("$seen $frames", seen.any { it.endsWith("Profile") } && seen.any { !it.endsWith("Profile") })

        // The window goes dark: its life is gone.
        Options(listOf("town", "--date", "2026-12-21", "--time", "12:00")).applyTo(context)
        assertFalse(w6.isLit())
        // Once the window is dark, the component is detached and has no children left.
        assertTrue(people.parent == null && people.children.isEmpty())
    }
}
