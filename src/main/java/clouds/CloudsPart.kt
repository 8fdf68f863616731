package clouds

import parts.CrossingPart
import util.RandomTimer

/**
 * Low clouds drifting across the view one at a time. The ranges count frames, 25 a second: a
 * crossing lasts a number of them from the duration range, and the pause before the next one from
 * the delay range, cut by how clouded the weather's sky is (fair, partly cloudy, mostly cloudy,
 * overcast: the whole, a half, a third, a quarter of it); a clear sky sends none.
 */
class CloudsPart : CrossingPart("clouds", "Cloud") {
    var delay: RandomTimer
        get() = pauseSeconds
        set(value) {
            pauseSeconds = value
        }
    var duration = RandomTimer(500f, 2500f)

    /**
     * 1 to 4 for the listed skies; 0 for any other, which spawn treats as clear.
     */
    private fun cover(): Int = COVERS.indexOf(context.weather.sky.clouds.value) + 1

    /**
     * E.g. a delay draw of 250 frames is 10 000 ms, and 2 500 ms when overcast; a clear sky
     * divides by 1.
     */
    override fun nextPauseMs(): Long = (delay.random() * 1000 / FRAMES_A_SECOND / cover().coerceAtLeast(1)).toLong()

    override fun spawn() {
        if (cover() > 0) super.spawn()
    }

    override fun nextSpeed(fromLeft: Boolean): Float {
        // E.g. a view 1000 wide at vectorScale 1 crossed in 1000 frames moves 1300 units in 40 s,
        // 32.5 a second.
        val distance = right - left + 300f * vectorScale
        return (if (fromLeft) 1f else -1f) * distance * FRAMES_A_SECOND / duration.random()
    }

    companion object {
        private const val FRAMES_A_SECOND = 25f
        private val COVERS = listOf("fair", "partlyCloudy", "mostlyCloudy", "overcast")
    }
}
