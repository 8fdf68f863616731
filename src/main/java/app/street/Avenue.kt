package app.street

/**
 * A road that runs in depth: its centre line goes from x1 at depth z1 to x2 at depth z2, and its
 * walkway is limitX wide at z1 and limitZ wide at z2. Men walking away (direction 3) keep to its
 * left half, men coming near (direction 4) to its right half.
 */
class Avenue(x1: Float, x2: Float, width1: Float, width2: Float, z1: Float, z2: Float) :
    Road(kotlin.math.min(x1, x2), kotlin.math.max(x1, x2), kotlin.math.max(z1, z2), kotlin.math.min(z1, z2)) {
    /**
     * Setting any end recomputes the min and max bounds, so they hold whichever way the ends run.
     */
    override var startX: Float = x1
        set(value) {
            field = value
            updateBounds()
        }
    override var endX: Float = x2
        set(value) {
            field = value
            updateBounds()
        }
    override var startZ: Float = z1
        set(value) {
            field = value
            updateBounds()
        }
    override var endZ: Float = z2
        set(value) {
            field = value
            updateBounds()
        }
    private var limitX: Float = width1
    private var limitZ: Float = width2
    @JvmField
    val intersections: MutableList<Intersection> = ArrayList()
    private var locations: List<RoadLocation> = ArrayList()

    private fun updateBounds() {
        minX = kotlin.math.min(startX, endX)
        maxX = kotlin.math.max(startX, endX)
        minZ = kotlin.math.min(startZ, endZ)
        maxZ = kotlin.math.max(startZ, endZ)
    }

    /** The centre line's x at the avenue's middle depth. */
    val x: Float
        get() = crossingX((startZ + endZ) / 2)

    fun getLimitX(): Float = limitX

    fun setLimitX(value: Float) {
        limitX = value
    }

    fun getLimitZ(): Float = limitZ

    fun setLimitZ(value: Float) {
        limitZ = value
    }

    /** The centre line's x at depth z. */
    fun crossingX(z: Float): Float {
        // Equal depths have one x, which also avoids dividing by zero.
        if (startZ == endZ) return startX
        // For example, x 100 at z 0 and 200 at z 10 give 150 at z 5. A z outside the range
        // extrapolates.
        return startX + (endX - startX) * (z - startZ) / (endZ - startZ)
    }

    private fun widthAt(z: Float): Float {
        // The walkway widens or narrows linearly from limitX at startZ to limitZ at endZ.
        if (startZ == endZ) return limitX
        return limitX + (limitZ - limitX) * (z - startZ) / (endZ - startZ)
    }

    /** The x a man walking in the direction keeps at depth z. */
    fun findX(z: Float, direction: Int): Float {
        val side = if (direction == 3) -1 else 1
        // A quarter of the width either side of the centre line. Any direction other than 3 takes
        // the right side. For example, width 40 puts men 10 off centre.
        return crossingX(z) + side * widthAt(z) / 4
    }

    fun computeX(z: Float, direction: Int): Float = findX(z, direction)

    fun setLocations(locations: List<RoadLocation>) {
        this.locations = locations
    }

    fun getLocations(): List<RoadLocation> = locations
}
