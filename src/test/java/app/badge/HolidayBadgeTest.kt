/*
 * Tests when the holiday badge is shown. The first test runs the start code for the sky landscape
 * on a fixed date, capturing System.out, and looks for the badge's printed lines. `badgeOn` sets
 * the platform time and builds a moment model for one location with a country code. It wraps a
 * landscape view on a fresh stage in a HolidayBadge, and the second test checks `isHolidayToday`
 * at the edges of the GB and RU windows.
 */
package app.badge

import core.Platform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.run
import view.LandscapeView
import yo.lib.mp.model.location.EarthPosition
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.LocalDate
import java.time.ZoneOffset

class HolidayBadgeTest {
    @Test
    fun startShowsTheBadgeWithTheDaysLeft() {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out))
        // System.out is restored in `finally`, so a throwing `run` does not leave later tests
        // printing into the buffer.
        val code = try { run(listOf("sky", "0", "--date", "2026-12-20")) } finally { System.setOut(old) }
        assertEquals(0, code)
        assertTrue(out.toString().contains("holiday badge true"))
        assertTrue(out.toString().contains("HolidayBadge at"))
        // On 2026-12-20 the badge's text field must print as 4, the days left.
        assertTrue(out.toString().contains("TextField \"4\""))
    }

    /** The badge on the given local date (noon, three hours east of UTC) in the given country. */
    private fun badgeOn(date: String, country: String): HolidayBadge {
        // Noon at +03:00 is 09:00 UTC, so the local date and the UTC date are the same day.
        Platform.setTimeMs(LocalDate.parse(date).atTime(12, 0).toInstant(ZoneOffset.ofHours(3)).toEpochMilli())
        val renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        // The location's offset of 3 hours matches the +03:00 used for the platform time.
        val info = LocationInfo("here", "Here", EarthPosition(55f, 37f), 3f).also { it.countryCode = country }
        val model = MomentModel(Location(LocationManager().also { it.add(info) }, "test"), "test")
        model.location.select("here", null)
        // A frame at time 0 runs after the location is selected and before the model is enabled.
        renderer.frame(0)
        model.setEnabled(true)
        val holder = rs.lib.mp.pixi.Container()
        stage.addChild(holder)
        return HolidayBadge(LandscapeView(holder, LandscapeView.Model(model)))
    }

    @Test
    fun badgeShowsFromSevenDaysBeforeToTheDayAfter() {
        val shown = { date: String, country: String -> badgeOn(date, country).isHolidayToday() }
        // For GB the window runs 2026-12-17 to 12-25 inclusive; the day before and 12-26 are
        // outside it.
        assertEquals(false, shown("2026-12-16", "GB"))
        assertEquals(true, shown("2026-12-17", "GB"))
        assertEquals(true, shown("2026-12-25", "GB"))
        assertEquals(false, shown("2026-12-26", "GB"))
        // For RU, 12-23 is outside the window and 12-31 is inside it.
        assertEquals(false, shown("2026-12-23", "RU"))
        assertEquals(true, shown("2026-12-31", "RU"))
        // The day after Dec 31 is in the next year.
        assertEquals(true, shown("2027-01-01", "RU"))
        // RU's window ends on 2027-01-01, so 01-02 is outside it.
        assertEquals(false, shown("2027-01-02", "RU"))
    }
}
