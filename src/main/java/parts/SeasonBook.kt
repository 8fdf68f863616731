package parts

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The root of a landscape whose look turns with the seasons: it knows the season of the context's
 * date at its place, and its seasonal children read it from there.
 */
open class SeasonBook(name: String) : LandscapePart(name) {
    var season = SUMMER
        private set

    /** Binds the book to its landscape; the page index is the season shown until the date is read. */
    fun bind(landscape: Landscape, pageIndex: Int) {
        // Pages go summer, autumn, winter, spring; an index outside 0..3 throws.
        season = SEASONS[pageIndex]
        // With a context, the date's season replaces the page's.
        if (landscape.context != null) season = seasonOf(landscape.context)
    }

    /**
     * The same as bind.
     */
    fun setup(landscape: Landscape, pageIndex: Int) = bind(landscape, pageIndex)

    override fun doAttach() {
        season = seasonOf(context)
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // Light and weather changes do not move the season.
        if (delta.all || delta.moment || delta.location) season = seasonOf(context)
    }

    companion object {
        const val SUMMER = "summer"
        const val AUTUMN = "autumn"
        const val WINTER = "winter"
        const val SPRING = "spring"
        private val SEASONS = arrayOf(SUMMER, AUTUMN, WINTER, SPRING)

        /** The season of the context's local date; the southern half of the earth has it turned by half a year. */
        @JvmStatic
        fun seasonOf(context: LandscapeContext): String {
            var month = context.dateInfo.localDate.monthValue
            // Turns the month by six. For example, July becomes (7 + 5) % 12 + 1 = 1, winter, and
            // December becomes 6, summer.
            if (context.location.earthPosition.latitude < 0f) month = (month + 5) % 12 + 1
            return when (month) {
                12, 1, 2 -> WINTER
                3, 4, 5 -> SPRING
                6, 7, 8 -> SUMMER
                else -> AUTUMN
            }
        }

        /** The new-year season: from December 15 to January 15. */
        @JvmStatic
        fun isNewYear(context: LandscapeContext): Boolean {
            val date = context.dateInfo.localDate
            // && binds before ||: December 15 to 31, or January 1 to 15.
            return date.monthValue == 12 && date.dayOfMonth >= 15 || date.monthValue == 1 && date.dayOfMonth <= 15
        }
    }
}
