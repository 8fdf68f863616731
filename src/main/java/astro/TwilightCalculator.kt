package astro

import yo.lib.mp.model.location.EarthPosition
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * The hours of a sun event on the local day of a time at a place, from the sun's declination and
 * the equation of time. "civilianTwilight" is the dark between the evening's civil dusk (the sun
 * 6 degrees below the horizon) and the next civil dawn: startHour() is the dusk and endHour() the
 * dawn, local hours from 0 to 24. Where the sun stays above that depth all day (polar day) both are
 * NaN: no hour falls in the dark. Where it stays below (polar night), the dusk lies before the day
 * and the dawn after it (minus and plus infinity): every hour falls in the dark.
 */
class TwilightCalculator(position: EarthPosition, timeMs: Long, timeZone: Float, event: String) {
    private val startHour: Double
    private val endHour: Double

    init {
        val depression = when (event) {
            "civilianTwilight" -> 6.0
            else -> throw IllegalArgumentException("Unknown sun event: $event")
        }
        // Hours to milliseconds: a zone of 2.5 is 9000000.
        val zoneMs = (timeZone * 3600000f).toLong()
        // Noon of the local day, in Julian centuries from J2000.
        val noonMs = Math.floorDiv(timeMs + zoneMs, DAY_MS) * DAY_MS + DAY_MS / 2 - zoneMs
        // Days since the Unix epoch plus 2440587.5 give the Julian day. 2451545.0 is J2000.
        val t = (noonMs / DAY_MS.toDouble() + 2440587.5 - 2451545.0) / 36525.0
        val meanLongitude = Math.toRadians((280.46646 + t * (36000.76983 + t * 0.0003032)) % 360.0)
        val anomaly = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t))
        val eccentricity = 0.016708634 - t * (0.000042037 + 0.0000001267 * t)
        val center = sin(anomaly) * (1.914602 - t * (0.004817 + 0.000014 * t)) +
            sin(2 * anomaly) * (0.019993 - 0.000101 * t) + sin(3 * anomaly) * 0.000289
        val omega = Math.toRadians(125.04 - 1934.136 * t)
        val longitude = meanLongitude + Math.toRadians(center - 0.00569 - 0.00478 * sin(omega))
        val obliquity = Math.toRadians(23.0 + (26.0 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60.0) / 60.0 +
            0.00256 * cos(omega))
        val declination = asin(sin(obliquity) * sin(longitude))
        val y = tan(obliquity / 2) * tan(obliquity / 2)
        // Minutes by which the true sun runs ahead of the mean sun.
        val equationOfTime = 4 * Math.toDegrees(y * sin(2 * meanLongitude) - 2 * eccentricity * sin(anomaly) +
            4 * eccentricity * y * sin(anomaly) * cos(2 * meanLongitude) - 0.5 * y * y * sin(4 * meanLongitude) -
            1.25 * eccentricity * eccentricity * sin(2 * anomaly))
        // Local hours. At longitude 15, an equation of time of 0 and zone 1, this gives (720 - 60)
        // / 60 + 1 = 12.
        val solarNoon = (720 - 4 * position.longitude - equationOfTime) / 60.0 + timeZone
        val latitude = Math.toRadians(position.latitude.toDouble())
        val cosHourAngle = (sin(Math.toRadians(-depression)) - sin(latitude) * sin(declination)) /
            (cos(latitude) * cos(declination))
        // Below -1 the sun never sinks 6 degrees. Above 1 it never rises to that depth.
        if (cosHourAngle < -1) {
            startHour = Double.NaN
            endHour = Double.NaN
        } else if (cosHourAngle > 1) {
            startHour = Double.NEGATIVE_INFINITY
            endHour = Double.POSITIVE_INFINITY
        } else {
            // 15 degrees of hour angle an hour. An angle of 90 degrees at noon 12 gives dusk at 18
            // and dawn at 6.
            val hours = Math.toDegrees(acos(cosHourAngle)) / 15.0
            startHour = wrap(solarNoon + hours)
            endHour = wrap(solarNoon - hours)
        }
    }

    fun startHour(): Double = startHour

    fun endHour(): Double = endHour

    /**
     * Brings negative hours into range: -1 becomes 23.
     */
    private fun wrap(hour: Double): Double = ((hour % 24.0) + 24.0) % 24.0

    companion object {
        private const val DAY_MS = 86400000L
    }
}
