package time

/** Days and hours of millisecond times. */
object TimeUtil {
    /**
     * floorMod and floorDiv keep times before 1970 in range: -1 ms is hour 23.99… of day -1.
     */
    private const val DAY_MS = 86400000L

    /** The hour of the day at the time, with its fraction. */
    @JvmStatic
    fun hourOfDay(timeMs: Long): Float = Math.floorMod(timeMs, DAY_MS) / 3600000f

    /** The number of the day that holds the time, counted from 1970-01-01. */
    @JvmStatic
    fun dayOf(timeMs: Long): Long = Math.floorDiv(timeMs, DAY_MS)

    /** The whole hour of the day at the time. */
    @JvmStatic
    fun solarHour(timeMs: Long): Float = Math.floor(hourOfDay(timeMs).toDouble()).toFloat()
}
