package app.street

/** A step of a route search: the road reached, the position it was entered at, the cost so far. */
class SearchNode(private val parent: SearchNode?) {
    private var road: Road? = null
    private var position = 0f
    /**
     * Cost starts at 0 for a new node.
     */
    private var cost = 0f

    /**
     * Following parent links from the last node gives the route back to the start, whose parent is
     * null.
     */
    fun parent(): SearchNode? = parent

    fun road(): Road? = road

    fun setRoad(road: Road?) {
        this.road = road
    }

    fun position(): Float = position

    fun setPosition(position: Float) {
        this.position = position
    }

    fun cost(): Float = cost

    fun setCost(cost: Float) {
        this.cost = cost
    }
}
