package curve

/** A point of a curve: at t the value is f. */
class CurvePoint(@JvmField val t: Float, @JvmField val f: Float) {
    /** A point of a curve of whole values. */
    constructor(t: Float, f: Int) : this(t, f.toFloat())
}

/**
 * A piecewise linear curve through its points, sorted by t; before the first point and after the
 * last the value stays at theirs.
 */
class CurveTable(private val points: Array<CurvePoint>) : Curve {
    override fun valueAt(t: Float): Float {
        // Needs at least one point; an empty array throws here.
        if (t <= points[0].t) return points[0].f
        for (i in 1 until points.size) {
            val b = points[i]
            if (t <= b.t) {
                val a = points[i - 1]
                // E.g. points (0, 10) and (2, 20) give 15 at t 1. Here t is past a.t, so b.t is
                // too and the division never hits zero.
                return a.f + (b.f - a.f) * (t - a.t) / (b.t - a.t)
            }
        }
        return points[points.size - 1].f
    }

    fun interpolate(t: Float): Float = valueAt(t)

    companion object {
        /** A curve through the points given one by one. */
        operator fun invoke(vararg points: CurvePoint): CurveTable = CurveTable(arrayOf(*points))
    }
}

/** A value that follows t. */
interface Curve {
    fun valueAt(t: Float): Float
}
