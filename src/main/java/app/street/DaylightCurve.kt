/*
 * Gives a crowd factor for the current local hour from a fixed hour-to-factor table, unless
 * setValue has pinned a value. A pinned value other than NaN is returned as it stands, without
 * reading the clock.
 */
package app.street

import curve.CurvePoint
import curve.CurveTable
import yo.lib.mp.gl.landscape.context.LandscapeContext as ColorTransforms

class DaylightCurve(private val context: ColorTransforms) {
    /**
     * NaN means nothing is pinned. Any other value overrides the table until NaN is set again.
     */
    var cachedValue = java.lang.Float.NaN

    /** Pins the factor at the value (1 is the full crowd). */
    fun setValue(value: Float) {
        cachedValue = value
    }

    val daylightFactor: Float
        get() {
            if (!java.lang.Float.isNaN(cachedValue)) {
                return cachedValue
            }
            val t = context.moment.localRealHour
            val f = hourlyCurve.interpolate(t) as Float
            return f
        }

    companion object {
        /**
         * Rush hours 8–9 and 18–19 give 1, and working hours 10–17 give 7/12. Night values fall as
         * low as 1/12 at midnight.
         */
        private val hourlyCurve = CurveTable(arrayOf(
                /*
                            t  f
                            */
                CurvePoint(0.0f, 1 / 12f),
                CurvePoint(7.0f, 4 / 12f),
                CurvePoint(8.0f, 1f),
                CurvePoint(9.0f, 1f),
                CurvePoint(10.0f, 7f / 12f),
                CurvePoint(17.0f, 7f / 12f),
                CurvePoint(18.0f, 1f),
                CurvePoint(19.0f, 1f),
                CurvePoint(21.0f, 3 / 4f),
                CurvePoint(22.0f, 5 / 12f),
                CurvePoint(23.0f, 2 / 12f)))
    }
}
