/*
 * Checks the door scenes of the American town and of the decor landscape as the start builds them
 * on chosen dates and hours. For the garland house, the tests read its light controller's rooms,
 * its garland and its decoration container to show that lights and decorations follow night and
 * season. For decor, the tests move the context's moment and reapply options on the already-loaded
 * landscape, and check that the ladybug, heart and pumpkin scenes update their children without a
 * reload.
 */
package gb

import americana.AmericanaLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import start.Options
import start.loadThroughStart
import yo.lib.mp.gl.landscape.context.LandscapeContext

class DoorScenesTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    /** The American town as the start loads it, on the date and hour. */
    private fun load(date: String, time: String): AmericanaLandscape {
        // The options are applied to the shared context before loading, so the landscape starts at
        // that date and hour.
        Options(listOf("americana", "--date", date, "--time", time)).applyTo(context)
        val landscape = loadThroughStart("americana", context, stage, renderer) as AmericanaLandscape
        // Five 40 ms frames let the scenes take their lit or dark state before the assertions.
        repeat(5) { renderer.frame(40) }
        return landscape
    }

    /** The garland house of the first line's house area. */
    private fun AmericanaLandscape.garlandHouse(): GarlandDoorScene = welriVex.children.filterIsInstance<FirstHouseArea>().single().house

    @Test
    fun theGarlandHouseLightsItsWindowsAndGarlandAndHangsItsWreathOnADecemberNight() {
        // On a December night, the lights, the garland and the house decorations all show.
        val house = load("2026-12-20", "21:00").garlandHouse()
        val rooms = house.lightController().rooms
        // w1 and w2 light together whenever it is dark; w3 is lit too.
        assertEquals(listOf("w1", "w2"), rooms[0].windows.map { it.name })
        assertTrue(rooms[0].state.isOn)
        assertTrue(rooms[1].state.isOn)
        assertTrue(house.container.getChildByName("garland").isVisible)
        assertTrue(house.children.first { it.name == "HouseDecorations" }.container.isVisible)
        // The door is in the w10 room, at its place on the street.
        assertTrue(rooms.last().doors.contains(house.door))
        // The door's expected x is 315 times 1.0666667, which is about 336.
        assertEquals(315 * 1.0666667f, house.door.getLocation().x, 0.01f)
    }

    @Test
    fun theGarlandHouseIsDarkAndUndecoratedOnASummerDay() {
        val house = load("2026-06-21", "12:00").garlandHouse()
        // At a summer noon, no room is lit and neither the garland nor the decorations show.
        assertFalse(house.lightController().rooms.any { it.state.isOn })
        assertFalse(house.container.getChildByName("garland").isVisible)
        assertFalse(house.children.first { it.name == "HouseDecorations" }.container.isVisible)
    }

    @Test
    fun decorHoldsTheDoorScenesWhoseLadybugGivesWayToAHeartOnValentinesDayAndThePumpkinOnHalloween() {
        Options(listOf("decor", "--date", "2026-02-14")).applyTo(context)
        val root = loadThroughStart("decor", context, stage, renderer).rootPart!!
        // The root's children must be exactly these six scenes, in this order; the pumpkin check
        // below relies on it being last.
        assertEquals(listOf("WindFlagScene", "DoorCornerScene", "DoorStepScene", "ValentineLadybugScene", "GarlandHouse", "PumpkinDecoration"),
            root.children.map { it.javaClass.simpleName })
        // One frame lets the Valentine's Day scene swap the ladybug for the heart.
        renderer.frame(40)
        val house = root.children.filterIsInstance<ValentineLadybugScene>().single()
        val heart = house.container.getChildByName("valentineHeart") as rs.lib.mp.pixi.DisplayObjectContainer
        assertFalse(house.container.getChildByName("ladybug").isVisible)
        assertEquals(1, heart.children.size)
        // Adding 86400000 ms moves the clock one day later. A moment-only delta then makes the
        // scene restore the ladybug, detach the heart and empty it.
        context.moment.setTimeMs(context.moment.getTimeMs() + 24 * 3600 * 1000L)
        context.apply(LandscapeContextDelta().also { it.moment = true })
        assertTrue(house.container.getChildByName("ladybug").isVisible)
        assertEquals(null, heart.parent)
        assertEquals(0, heart.children.size)
        // The pumpkin stands there on Halloween when the host lets holiday decorations show.
        val pumpkin = root.children.last().container
        assertEquals(0, pumpkin.children.size)
        // Reapplying options with the holiday flag on Halloween adds the pumpkin at once, with no
        // frame and no reload.
        Options(listOf("decor", "--date", "2026-10-31", "--holiday")).applyTo(context)
        assertTrue(pumpkin.children.single() is halloween.PumpkinActor)
    }
}
