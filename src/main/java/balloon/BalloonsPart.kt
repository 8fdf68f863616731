package balloon

import parts.CrossingPart
import util.RandomTimer

/**
 * Hot-air balloons that drift across the sky with the wind, one at a time, never lower than the
 * altitude limit (a y in vector units: the higher the y, the lower on screen).
 */
class BalloonsPart(name: String, val parentName: String) : CrossingPart(name, "Balloon") {
    /** Seconds between balloons. */
    var delayRange: RandomTimer
        get() = pauseSeconds
        set(value) {
            // delay and delayRange are both views of pauseSeconds.
            pauseSeconds = value
        }

    var delay: RandomTimer
        get() = delayRange
        set(value) {
            delayRange = value
        }

    fun setMaxY(y: Float) = setMaxAltitude(y)

    fun setMaxAltitude(altitude: Float) {
        // Balloons fly between 20% and 60% of the limit: a limit of 500 gives 100 to 300.
        heightRange = RandomTimer(altitude * 0.2f, altitude * 0.6f)
    }

    /** A balloon goes with the wind: a few units a second, more in stronger wind. */
    override fun nextSpeed(fromLeft: Boolean): Float {
        val wind = context.getWindSpeed()
        // The sign sets the direction. Wind 0 gives 10 units and wind 5 gives 30, both times
        // vectorScale.
        return (if (fromLeft) 1f else -1f) * (10f + 4f * wind) * vectorScale
    }
}
