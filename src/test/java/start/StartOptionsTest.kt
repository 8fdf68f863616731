/*
 * Loads the seaside landscape with live time from 21:05 and follows it into night, counting the
 * beacon lights on the stage. It also checks that run exits with code 2 and prints the usage line
 * for bad options.
 */
package start

import beacon.BeaconLight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** What the start's options give the landscape and the user. */
class StartOptionsTest {
    @Test
    fun liveTimeTurnsDayIntoNightAndTheBeaconLights() {
        val options = Options(listOf("seaside", "--live", "--time", "21:05"))
        val (renderer, stage, context) = startStage(options)
        loadThroughStart("seaside", context, stage, renderer)
        // Counts BeaconLight objects at any depth by walking down through the children of every
        // container.
        fun beacons(d: DisplayObject): Int = (if (d is BeaconLight) 1 else 0) + ((d as? DisplayObjectContainer)?.children?.sumOf { beacons(it) } ?: 0)
        assertFalse(context.isNight)
        assertEquals(0, beacons(stage))
        // Civil twilight ends there a few minutes later.
        repeat(25 * 300) { renderer.frame(40) }
        context.moment.setLive(false)
        assertTrue(context.isNight)
        assertEquals(1, beacons(stage))
    }

    @Test
    fun aWrongOptionGivesTheUsageLine() {
        // Each bad option comes after a valid id and seconds argument, so the failure can only
        // come from that option.
        for (wrong in listOf(listOf("--clouds", "foggy"), listOf("--fog"), listOf("--size", "0x600"), listOf("--wind", "-3"))) {
            val err = ByteArrayOutputStream()
            val old = System.err
            System.setErr(PrintStream(err))
            val code = try { run(listOf("sky-layers", "1") + wrong) } finally { System.setErr(old) }
            // The assertion message names the option list that failed.
            assertEquals(wrong.toString(), 2, code)
            assertTrue(err.toString(), err.toString().startsWith("usage: <landscape id> [seconds]"))
        }
    }
}
