package timing

import java.util.Calendar
import java.util.TimeZone

/**
 * A calendar over local milliseconds: fields are read and set as if the time were UTC, so a local
 * time stays local.
 */
class Calendars private constructor() {
    /**
     * UTC has no daylight shift, so adding a day always adds 24 hours and a local hour never
     * moves.
     */
    private val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

    fun clear() = calendar.clear()

    fun setTime(timeMs: Long) {
        calendar.timeInMillis = timeMs
    }

    fun get(field: Int): Int = calendar.get(field)

    fun set(field: Int, value: Int) = calendar.set(field, value)

    fun add(field: Int, amount: Int) = calendar.add(field, amount)

    fun toMillis(): Long = calendar.timeInMillis

    companion object {
        @JvmStatic
        fun create(): Calendars = Calendars()
    }
}
