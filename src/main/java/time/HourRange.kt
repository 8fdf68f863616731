package time

/**
 * Start is inclusive and end exclusive: 22..6 holds 23 and 5.9 but not 6. When start equals end,
 * no hour is in range.
 */
object HourRange {
    /** Whether the hour lies in start..end; a range whose end is before its start wraps past midnight. */
    @JvmStatic
    fun isInRange(hour: Float, start: Float, end: Float): Boolean =
        if (start <= end) hour >= start && hour < end else hour >= start || hour < end
}
