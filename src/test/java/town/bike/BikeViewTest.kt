/*
 * Loads the town at 21:30 and spawns riders until both headings have been seen, with at most 50
 * tries. For each rider it checks that the lamp and the glow sit at the front edge of the bike's
 * global bounds. For direction 2 the front is the larger x; for any other direction it is the
 * smaller x. The glow must also point the same way the rider is heading.
 */
package town.bike

import app.landscape.town.WelriVexLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import stage.WeatherStage
import start.Options
import start.loadThroughStart
import welrivex.man.Man
import yo.lib.mp.gl.landscape.context.LandscapeContext

/** A night rider of the town (id town), built through the start. */
class BikeViewTest {
    @Test
    fun theLampAndItsGlowSitAtTheBikesFrontOnEitherHeading() {
        val renderer = MpPixiRenderer()
        val context = LandscapeContext(renderer)
        Options(listOf("town", "--time", "21:30")).applyTo(context)
        val street = (loadThroughStart("town", context, WeatherStage(renderer), renderer) as WelriVexLandscape).welriVex
        val headings = HashSet<Int>()
        var asked = 0
        // asked++ < 50 limits the loop to 50 spawns; if a heading never appears, the final
        // assertion fails.
        while (headings.size < 2 && asked++ < 50) {
            // A rider rides either way at random: ask for riders until both are seen.
            val before = street.container.children.toSet()
            checkNotNull(street.bikeSpawner).spawnOne(false)
            // The rider is the one new Man with bellSounds set; single fails if there are none or
            // several.
            val man = (street.container.children - before).filterIsInstance<Man>().single { it.bellSounds != null }
            renderer.frame(40)
            val direction = man.getDirection()
            headings.add(direction)
            val bike = man.body.requireArmature().root.getChildByName("BikeSymbol") as DisplayObjectContainer
            val r = DisplayBounds.compute(bike)
            // Opposite corners of the bounds are taken into global space, and min and max are used
            // because mirroring can swap them.
            val a = bike.localToGlobal(PixiPoint(r.x, r.y))
            val b = bike.localToGlobal(PixiPoint(r.x + r.width, r.y + r.height))
            val front = if (direction == 2) maxOf(a.x, b.x) else minOf(a.x, b.x)
            val width = Math.abs(b.x - a.x)
            val (lamp, glow) = listOf("lamp", "head_light").map { man.container.getChildByName(it) }
            val g = glow.localToGlobal(PixiPoint(0f, 0f))
            // Lamp and glow at the bike's front, at its height; the glow shines ahead.
            assertEquals(front, lamp.localToGlobal(PixiPoint(0f, 0f)).x, width / 10)
            assertEquals(front, g.x, width / 10)
            assertTrue(g.y in minOf(a.y, b.y)..maxOf(a.y, b.y))
            // The glow's local point (1, 0) lies further along the heading, so the x difference
            // times the heading's sign is positive.
            assertTrue((glow.localToGlobal(PixiPoint(1f, 0f)).x - g.x) * (if (direction == 2) 1 else -1) > 0)
        }
        assertEquals(2, headings.size)
    }
}
