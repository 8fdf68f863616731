package lights

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/** Whether the host has the decorative lights (garlands, bulbs) switched on; they are by default. */
class LightsModel {
    val onChange = EventDispatcher<Event>()
    private var on = true

    fun isOn(): Boolean = on

    fun setOn(value: Boolean) {
        // Gives no event when the value is unchanged.
        if (on == value) return
        on = value
        onChange.dispatch(Event("change"))
    }
}
