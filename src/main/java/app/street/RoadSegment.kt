/*
 * Holds a lane segment's index and its start and end positions along a street set later through
 * the lateinit field.
 */
package app.street

class RoadSegment(private val index: Int, private var startPos: Float, private var endPos: Float = Float.NaN) {
    /**
     * getRoad throws until this is assigned.
     */
    lateinit var street: Street
    var locations: List<RoadLocation>? = null

    /** The street the lane runs along. */
    fun getRoad(): Street = street

    init{
        var endPos = endPos
        // With no end, the segment is one point: RoadSegment(0, 12f) has start and end both 12.
        if (java.lang.Float.isNaN(endPos)) {
            endPos = startPos
        }
        this.endPos = endPos
    }

    fun getIndex(): Int {
        return this.index
    }

    fun getStartPos(): Float {
        return this.startPos
    }

    fun getEndPos(): Float {
        return this.endPos
    }

    fun setStartPos(value: Float) {
        this.startPos = value
    }

    fun setEndPos(value: Float) {
        this.endPos = value
    }

}
