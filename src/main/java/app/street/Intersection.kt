package app.street

/** Where the street of the index crosses the avenue of the index; WelriVex links both roads. */
class Intersection(@JvmField val streetIndex: Int, @JvmField val avenueIndex: Int) {
    /**
     * Null until WelriVex links the roads; the indices are set from construction.
     */
    var street: Street? = null
    var avenue: Avenue? = null

    fun streetIndex(): Int = streetIndex

    fun avenueIndex(): Int = avenueIndex
}
