package flight

import parts.CrossingPart
import util.RandomTimer

/**
 * Planes high in the sky: a crossing lasts a random number of seconds from the delay range, and the
 * sky stays empty for a pause from the pause range before the next one.
 */
class FlightPart : CrossingPart("flight", "Plane") {
    var delayRange = RandomTimer(500f, 980f)
    var pauseRange: RandomTimer
        get() = pauseSeconds
        set(value) {
            pauseSeconds = value
        }

    init {
        heightRange = RandomTimer(40f, 250f)
    }

    override fun nextSpeed(fromLeft: Boolean): Float {
        val distance = right - left + 300f * vectorScale
        // One random draw of delayRange covers the span plus a 300-unit margin. The speed is
        // negative when the plane enters from the right.
        return (if (fromLeft) 1f else -1f) * distance / delayRange.random()
    }
}
