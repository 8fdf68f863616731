package light

import house.Building
import house.Door
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/**
 * A room of a building and its light: the windows and doors that light together, from startHour
 * to endHour (an end below the start, or past 24,
 * runs past midnight). Mode 1 is a room whose hours the window
 * factory draws, 2 a room given its own hours. A room lights when it is dark within its hours; a
 * shop (type "shop") lights within its hours by day too.
 */
class LightSettings(val building: Building, val mode: Int) {
    var type: String? = null
    var startHour = 18f
    var endHour = 23f
    val windows = ArrayList<LightWindow>()
    val doors = ArrayList<Door>()
    val state = State()
    /** The wall of the building that holds the room's doors. */
    val wall = building.model.walls.getWall("room" + building.lightController().rooms.size)

    init {
        // Every room made joins the building's rooms, including one never given a window.
        building.lightController().rooms.add(this)
    }

    fun add(window: LightWindow) {
        windows.add(window)
    }

    fun add(door: Door) {
        doors.add(door)
        wall.addDoor(door)
    }

    /** Whether the hour is within the room's hours; an end past 24 is the next day's hour, and hours a whole day long hold every hour. */
    fun isInHours(hour: Float): Boolean {
        // A span of 24 hours or more holds every hour.
        if (endHour - startHour >= 24f) return true
        val end = endHour % 24f
        // 18 to 25 ends at 1, so 18 up to 24 and 0 up to 1 hold. The end hour itself never does.
        return if (startHour <= end) hour >= startHour && hour < end else hour >= startHour || hour < end
    }

    /** Works out the state for the hour and whether it is night. */
    fun update(hour: Float, night: Boolean) {
        // Only a shop lights within its hours by day.
        val lit = isInHours(hour) && (night || type == "shop")
        // Dispatches only when isOn or isNight changes, so listeners hear each turn once.
        if (state.isOn == lit && state.isNight == night) return
        state.isOn = lit
        state.isNight = night
        state.changed.dispatch(Event("change"))
    }

    /** Whether the room's light is on, and whether it is night outside; changed tells their turns. */
    class State {
        var isOn = false
            internal set
        var isNight = false
            internal set
        val changed = EventDispatcher<Event>()
    }
}
