package app.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call makes its own SimpleDateFormat, so concurrent calls share no formatter state. Times
 * are in the default time zone.
 */
object TimeFormat {
    /** The time as the local date and time of day, to the second. */
    @JvmStatic
    fun format(timeMs: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(timeMs))
}
