package timing

import core.Platform

/** Clock angles and day counts; angles are in the units of their hand (hours, minutes, seconds). */
object TimeUtils {
    /**
     * floorMod keeps negative times on the face: -30 minutes gives minute 30. daysBetween counts
     * by floored days, so 23:00 to 01:00 the next day is 1.
     */
    private const val DAY_MS = 86400000L

    /** The hour on a 12-hour face, with its fraction: 15:30 gives 3.5. */
    @JvmStatic
    fun hourAngle(timeMs: Long): Float = Math.floorMod(timeMs, 12 * 3600000L) / 3600000f

    /** The minute with its fraction: 15:30:30 gives 30.5. */
    @JvmStatic
    fun minuteAngle(timeMs: Long): Float = Math.floorMod(timeMs, 3600000L) / 60000f

    /**
     * The second with its fraction: 12:00:05.250 gives 5.25.
     */
    @JvmStatic
    fun secondAngle(timeMs: Long): Float = Math.floorMod(timeMs, 60000L) / 1000f

    /** The current time in the time zone (hours east of UTC), as local milliseconds. */
    @JvmStatic
    fun currentLocalTime(timeZone: Float): Long = Platform.currentTimeMs() + (timeZone * 3600000f).toLong()

    /** Whole calendar days from b to a: positive when a is a later day. */
    @JvmStatic
    fun daysBetween(a: Long, b: Long): Long = Math.floorDiv(a, DAY_MS) - Math.floorDiv(b, DAY_MS)
}
