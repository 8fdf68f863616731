package yo.lib.mp.gl.landscape.context

import parts.SeasonBook
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/** The festive season, new year: active from December 15 to January 15; onChange tells its turns. */
class Festival(private val context: LandscapeContext) {
    val onChange = EventDispatcher<Any?>()
    private var active = false

    fun isActive(): Boolean = active

    /**
     * onChange is told only on a turn. Since active starts false, a first update outside the
     * season tells no one.
     */
    fun update() {
        val value = SeasonBook.isNewYear(context)
        if (value == active) return
        active = value
        onChange.dispatch(Event("change"))
    }
}

/** The numbers the scene reports about itself: how many men walk the street. */
class LandscapeMonitor {
    var menCount = 0
        private set

    /**
     * A plain setter that tells no one.
     */
    fun setMenCount(count: Int) {
        menCount = count
    }
}

/** The ground: covered (by snow) in winter below freezing. */
class GroundState(private val context: LandscapeContext) {
    fun isCovered(): Boolean {
        val temperature = context.weather.temperature.value
        // An unknown (NaN) temperature never counts as covered ground.
        return SeasonBook.seasonOf(context) == SeasonBook.WINTER && !temperature.isNaN() && temperature < 0f
    }
}

/** The time of day at the context's moment and place. */
class TimeOfDay(private val context: LandscapeContext) {
    fun isNight(): Boolean = context.isNight()
}

/** The season at the context's date and place: "winter", "spring", "summer" or "autumn". */
class SeasonProvider(private val context: LandscapeContext) {
    fun getSeasonId(): String = SeasonBook.seasonOf(context)
}
