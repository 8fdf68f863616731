/*
 * Follows a location and its moment while enabled, and reports through onChange and day.onChange.
 * A location change takes the place's time zone and the manager's weather for its id, and a moment
 * change re-announces. Both, and a timer, let Day check whether the local date turned. Enabling
 * subscribes to all three sources; disabling removes them.
 */
package yo.lib.mp.model.location.moment

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment
import rs.lib.mp.time.Timer
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.MomentWeather
import java.time.Instant
import java.time.ZoneOffset

/**
 * The moment at a location, with its weather. While enabled it follows the location (time zone and
 * weather) and the moment, telling onChange; `day` tells when the local day turns.
 */
class MomentModel(val location: Location, val name: String) {
    val moment = Moment()
    var weather = MomentWeather()
        private set
    val onChange = EventDispatcher<DeltaEvent>()
    val day = Day()
    private var enabled = false
    private val dayTimer = Timer(60000L)

    /** The local day of the moment; onChange fires when it turns. */
    inner class Day {
        val onChange = EventDispatcher<Event>()
        var date: java.time.LocalDate = localDate()
            private set

        internal fun update() {
            val today = localDate()
            // An unchanged date fires nothing, so the timer can call this as often as it ticks.
            if (today == date) return
            date = today
            onChange.dispatch(Event("day"))
        }
    }

    /**
     * The local time in ms is read at offset UTC, so no further zone shift is added before taking
     * the calendar date.
     */
    private fun localDate() = Instant.ofEpochMilli(moment.getLocalTimeMs()).atOffset(ZoneOffset.UTC).toLocalDate()

    private val locationListener = EventListener<Event> { updateLocation() }

    private val momentListener = EventListener<Event> {
        onChange.dispatch(DeltaEvent(MomentModelDelta(true)))
        day.update()
    }

    private val dayTimerListener = EventListener<Event> { day.update() }

    private fun updateLocation() {
        val info = location.getInfo()
        if (info != null) moment.setTimeZone(info.timeZone)
        // Weather is replaced only when the manager holds one for this id; otherwise the previous
        // weather stays.
        location.getId()?.let { id -> location.manager.getWeather(id)?.let { weather = it } }
        onChange.dispatch(DeltaEvent(MomentModelDelta(true)))
        day.update()
    }

    fun isNight(): Boolean = weather.isNight()

    fun setEnabled(value: Boolean) {
        // A repeated call with the same value returns here, so listeners are never added twice.
        if (enabled == value) return
        enabled = value
        if (value) {
            location.onChange.add(locationListener)
            moment.onChange.add(momentListener)
            dayTimer.onTick.add(dayTimerListener)
            dayTimer.start()
            // Run once now, so the time zone, weather and day match the location without waiting
            // for its next change.
            updateLocation()
        } else {
            location.onChange.remove(locationListener)
            moment.onChange.remove(momentListener)
            dayTimer.onTick.remove(dayTimerListener)
            dayTimer.stop()
        }
    }

    fun dispose() {
        setEnabled(false)
        onChange.removeAll()
    }
}
