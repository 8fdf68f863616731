/*
 * Samples 300 paths from a PlaneGeometry whose box has the horizon at row 480 of an 800-wide sky.
 * Each path must start on the top or a side edge, head away from the nearer side, end at the far
 * side or on the horizon, and slope at the set angle. A Range angle must give varied slopes within
 * its bounds.
 */
package app.sky.planes

import app.util.Range
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Container
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.tan

/** The paths a plane flies across the sky down to the horizon box of an 800 x 600 sky. */
class PlaneGeometryTest {
    /**
     * The angle is taken as Any, because the tests pass both a Float and a Range.
     */
    private fun paths(angle: Any) = PlaneBox(Container()).let { box ->
        box.setBounds(0f, 480f, 800f, 480f)
        val geometry = PlaneGeometry(box)
        geometry.setAngle(angle)
        (1..300).map { geometry.computeBounds() }
    }

    @Test
    fun pathsStartOnAnEdgeAndCrossTheSkyToTheOtherSideOrTheHorizonAtTheAngle() {
        for (path in paths(5f)) {
            // Relative to the horizon: the top of the sky is -480.
            val fromTop = path.y1 == -480f
            assertTrue(path.toString(), fromTop || path.x1 == 0f || path.x1 == 800f)
            assertTrue(path.toString(), path.x2 == 800f || path.x2 == 0f || path.y2 == 0f)
            // A path that starts left of the middle heads right, and one that starts right of it
            // heads left.
            assertTrue(path.toString(), (path.x1 < 400f) == (path.x2 > path.x1))
            assertTrue(path.toString(), path.y2 <= 0f && path.y1 <= 0f)
            // The slope angle is atan(dy / dx), so 5 degrees in either direction passes.
            val degrees = Math.toDegrees(atan(((path.y2 - path.y1) / (path.x2 - path.x1)).toDouble()))
            assertEquals(path.toString(), 5.0, abs(degrees), 1e-3)
        }
    }

    @Test
    fun aRangeAngleDrawsEachPathsAngleWithinIt() {
        val slopes = paths(Range(2f, 8f)).map { abs((it.y2 - it.y1) / (it.x2 - it.x1)) }
        assertTrue(slopes.all { it >= tan(Math.toRadians(2.0)) - 1e-4 && it <= tan(Math.toRadians(8.0)) + 1e-4 })
        // More than 100 distinct slopes out of 300 show that the angle is drawn again for each
        // path.
        assertTrue(slopes.distinct().size > 100)
    }
}
