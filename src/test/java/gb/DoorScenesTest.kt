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

    /** The American town on the date and hour, with the house scene on its street as the first line's house areas place it. */
    private fun houseOnTheStreet(date: String, time: String, house: ke.BaseDoorScene): AmericanaLandscape {
        Options(listOf("americana", "--date", date, "--time", time)).applyTo(context)
        val landscape = loadThroughStart("americana", context, stage, renderer) as AmericanaLandscape
        landscape.welriVex.add(house)
        repeat(5) { renderer.frame(40) }
        return landscape
    }

    @Test
    fun theGarlandHouseLightsItsWindowsAndGarlandAndHangsItsWreathOnADecemberNight() {
        val house = GarlandDoorScene("first_line_house_2", 245f)
        houseOnTheStreet("2026-12-20", "21:00", house)
        val rooms = house.lightController().rooms
        // w1 and w2 light together whenever it is dark; w3 is lit too.
        assertEquals(listOf("w1", "w2"), rooms[0].windows.map { it.name })
        assertTrue(rooms[0].state.isOn)
        assertTrue(rooms[1].state.isOn)
        assertTrue(house.container.getChildByName("garland").isVisible)
        assertTrue(house.children.first { it.name == "HouseDecorations" }.container.isVisible)
        // The door is in the w10 room, at its place on the street.
        assertTrue(rooms.last().doors.contains(house.door))
        assertEquals(315 * 1.0666667f, house.door.getLocation().x, 0.01f)
    }

    @Test
    fun theGarlandHouseIsDarkAndUndecoratedOnASummerDay() {
        val house = GarlandDoorScene("first_line_house_2", 245f)
        houseOnTheStreet("2026-06-21", "12:00", house)
        assertFalse(house.lightController().rooms.any { it.state.isOn })
        assertFalse(house.container.getChildByName("garland").isVisible)
        assertFalse(house.children.first { it.name == "HouseDecorations" }.container.isVisible)
    }

    @Test
    fun theLadybugGivesWayToABeatingHeartOnValentinesDayOnly() {
        val house = ValentineLadybugScene("ladybug_house", 245f)
        houseOnTheStreet("2026-02-14", "12:00", house)
        val heart = house.container.getChildByName("valentineHeart") as rs.lib.mp.pixi.DisplayObjectContainer
        assertFalse(house.container.getChildByName("ladybug").isVisible)
        assertEquals(1, heart.children.size)
        context.moment.setTimeMs(context.moment.getTimeMs() + 24 * 3600 * 1000L)
        context.apply(LandscapeContextDelta().also { it.moment = true })
        assertTrue(house.container.getChildByName("ladybug").isVisible)
        assertEquals(null, heart.parent)
        assertEquals(0, heart.children.size)
    }
}
