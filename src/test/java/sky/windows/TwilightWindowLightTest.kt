/*
 * Checks that TwilightWindowLight lights rooms of its window sheet by civil twilight and the hour
 * at a Paris position. Lit rooms shift only while play is on, and the sheet numbers rooms from
 * zero with all windows of a room sharing one index. The helper builds 100 one-window rooms,
 * rebuilds the sheet, then sets the moment and the location. Giving the location before the moment
 * as well shows the result does not depend on that order.
 */
package sky.windows

import astro.TwilightCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.EarthPosition
import yo.lib.mp.model.location.LocationInfo
import java.time.LocalDateTime
import java.time.ZoneOffset

class TwilightWindowLightTest {
    /**
     * 48.85 degrees north, 2.35 degrees east.
     */
    private val paris = EarthPosition(48.85f, 2.35f)

    /** 100 one-window rooms in a sheet for 283 quads, at the local time in Paris (UTC+2). */
    private fun light(localTime: String, locationFirst: Boolean = false): TwilightWindowLight {
        val light = TwilightWindowLight(283)
        repeat(100) {
            // The window added after each increment belongs to the new room; the last test relies
            // on two windows per room.
            light.sheet.roomCount++
            light.sheet.addWindow(0xFFE3A0, it.toFloat(), 0f, 1f, 1f)
        }
        light.sheet.rebuild()
        val moment = Moment()
        moment.setTimeZone(2f)
        // The time is read as local time at UTC+2, so "2026-06-21T23:00" is 21:00 UTC.
        moment.setTimeMs(LocalDateTime.parse(localTime).toInstant(ZoneOffset.ofHours(2)).toEpochMilli())
        if (locationFirst) light.location = LocationInfo("paris", "Paris", paris, 2f)
        light.moment = moment
        light.location = LocationInfo("paris", "Paris", paris, 2f)
        return light
    }

    @Test
    fun litRoomsFollowCivilTwilightAndTheHours() {
        val twilight = TwilightCalculator(paris, LocalDateTime.parse("2026-06-21T12:00").toInstant(ZoneOffset.UTC).toEpochMilli(),
            2f, "civilianTwilight")
        // Civil dusk 22:43 and dawn 5:05, local summer time.
        assertEquals(22.72, twilight.startHour(), 0.1)
        // 22.72 h is 22:43 and 5.08 h is 5:05.
        assertEquals(5.08, twilight.endHour(), 0.1)
        // At noon, outside twilight, no room is lit.
        assertEquals(0, light("2026-06-21T12:00").sheet.litRoomCount)
        val evening = light("2026-06-21T23:00").sheet.litRoomCount
        // Between 15 and 40 of the 100 rooms are lit an hour after dusk.
        assertTrue("evening $evening", evening in 15..40)
        // A location given before the moment lights the same rooms once the moment comes.
        assertEquals(evening, light("2026-06-21T23:00", locationFirst = true).sheet.litRoomCount)
        // Late at night the twilight factor is full and the hours keep a tenth of the rooms.
        assertEquals(10, light("2026-06-22T03:00").sheet.litRoomCount)
    }

    @Test
    fun litRoomsRotateWhilePlaying() {
        val renderer = MpPixiRenderer()
        val light = light("2026-12-21T19:00")
        light.play = true
        // 120 × 25 frames of 40 ms make 120 seconds of play.
        repeat(120 * 25) { renderer.frame(40) }
        val offset = light.sheet.roomIndexOffset
        assertTrue(offset > 0)
        light.play = false
        repeat(120 * 25) { renderer.frame(40) }
        // With play off for another 120 seconds, the offset stays where it was.
        assertEquals(offset, light.sheet.roomIndexOffset)
    }

    @Test
    fun roomsTakeEachIndexFromZeroOnceAndShareItAcrossTheirWindows() {
        // A sheet for 8 quads holds the 3 rooms × 2 windows = 6 used here.
        val sheet = TwilightWindowLight(8).sheet
        repeat(3) {
            sheet.roomCount++
            sheet.addWindow(0xFFE3A0, 0f, 0f, 1f, 1f)
            sheet.addWindow(0xFFE3A0, 2f, 0f, 1f, 1f)
        }
        sheet.rebuild()
        // The vertex array is private, so it is read by reflection.
        val vertices = WindowSheet::class.java.getDeclaredField("stagingVertices").apply { isAccessible = true }.get(sheet) as FloatArray
        // The test takes 28 floats per window and reads the room index at offset 6 in each, so
        // window 2 is read at 62.
        val rooms = (0 until 6).map { vertices[it * 28 + 6].toInt() }
        assertEquals(setOf(0, 1, 2), rooms.toSet())
        // Windows 0 and 1, 2 and 3, and 4 and 5 are the two windows of one room each.
        assertEquals(listOf(rooms[0], rooms[2], rooms[4]), listOf(rooms[1], rooms[3], rooms[5]))
    }
}
