package clouds

import parts.CrossingPart
import util.RandomTimer

/**
 * Low clouds drifting across the view one at a time: each crossing lasts a random number of
 * seconds from the duration range, with a pause from the delay range before the next.
 */
class CloudsPart : CrossingPart("clouds", "Cloud") {
    var delay: RandomTimer
        get() = pauseSeconds
        set(value) {
            pauseSeconds = value
        }
    var duration = RandomTimer(500f, 2500f)

    override fun nextSpeed(fromLeft: Boolean): Float {
        val distance = view.width + 300f * vectorScale
        return (if (fromLeft) 1f else -1f) * distance / duration.random()
    }
}
