/*
 * Checks that buildStationLabel writes the prefix, then the station id in bold, then the name, and
 * leaves out the name when it is the same as the id.
 */
package ui

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.location.StationInfo

@RunWith(RobolectricTestRunner::class)
class StationTextTest {
    @Test
    fun stationLabelGivesTheLabelThenTheIdInBoldThenTheName() {
        val label = buildStationLabel(StationInfo("EGLL", "London Heathrow")) as Spanned
        assertEquals("Weather station: EGLL London Heathrow", label.toString())
        // There must be exactly one StyleSpan, and it must cover only the id.
        val bold = label.getSpans(0, label.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("EGLL", label.substring(label.getSpanStart(bold), label.getSpanEnd(bold)))
        // An id that is the name is not repeated.
        assertEquals("Weather station: Oslo", buildStationLabel(StationInfo("Oslo", "Oslo")).toString())
    }
}
