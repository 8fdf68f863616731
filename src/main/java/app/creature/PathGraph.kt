package app.creature

import geom.Vector2
import yo.lib.mp.gl.landscape.core.Landscape

/**
 * The graph of the points that the village's actors walk between: nodes by id at ground positions
 * (world x and depth), and the paths that connect them.
 */
class PathGraph {
    /**
     * Both position accessors hand out the stored vector itself, and toVector2 is the copy. The
     * JvmName keeps the property getter from clashing with getPosition on the JVM.
     */
    class Node(val id: Int, private val point: Vector2) {
        val position: Vector2
            @JvmName("positionValue") get() = point

        fun getPosition(): Vector2 = point

        /** A copy of the position. */
        fun toVector2(): Vector2 = Vector2(point.x, point.y)
    }

    /**
     * Edges have no direction, and findPath follows them both ways.
     */
    class Edge(val from: Int, val to: Int)

    private val nodes = LinkedHashMap<Int, Node>()
    private val edges = ArrayList<Edge>()

    val edgeCount: Int
        get() = edges.size

    /**
     * Re-adding an id replaces its node but keeps its place in iteration order.
     */
    fun addNode(id: Int, position: Vector2) {
        nodes[id] = Node(id, position)
    }

    /**
     * Ids are not checked here, and findPath throws once it reaches an edge to an unknown id.
     */
    fun connect(a: Int, b: Int) {
        edges.add(Edge(a, b))
    }

    fun getEdge(i: Int): Edge? = edges.getOrNull(i)

    fun getNodes(): Map<Int, Node> = nodes

    fun getPoint(id: Int): Node = nodes[id] ?: throw IllegalArgumentException("no point $id")

    fun getNode(id: Int): Node = getPoint(id)

    fun pointAt(id: Int): Node = getPoint(id)

    fun node(id: Int): Node = getPoint(id)

    fun getMarker(id: Int): Node = getPoint(id)

    /** The id of the point the position stands on (within the reach), else Int.MAX_VALUE. */
    fun findIndex(position: Vector2): Int {
        // An empty graph gives Int.MAX_VALUE, and on equal distances the earliest added node wins.
        val nearest = nodes.values.minByOrNull { it.position.sub(position).length() } ?: return Int.MAX_VALUE
        return if (nearest.position.sub(position).length() <= REACH) nearest.id else Int.MAX_VALUE
    }

    /** The ids of the shortest way along the paths from one point to another, both included. */
    fun findPath(from: Int, to: Int): List<Int> {
        val distance = HashMap<Int, Float>().apply { put(from, 0f) }
        val previous = HashMap<Int, Int>()
        val open = HashSet<Int>().apply { add(from) }
        val done = HashSet<Int>()
        while (open.isNotEmpty()) {
            val id = open.minByOrNull { distance.getValue(it) }!!
            open.remove(id)
            // The target's distance is final once it leaves the open set, so the search can stop
            // here.
            if (id == to) break
            done.add(id)
            for (edge in edges) {
                val next = if (edge.from == id) edge.to else if (edge.to == id) edge.from else continue
                if (next in done) continue
                val d = distance.getValue(id) + getPoint(id).position.sub(getPoint(next).position).length()
                if (d < (distance[next] ?: Float.MAX_VALUE)) {
                    distance[next] = d
                    previous[next] = id
                    open.add(next)
                }
            }
        }
        // An unreachable target throws, and from equal to to gives a one-item list.
        if (from != to && to !in previous) throw IllegalArgumentException("no path from $from to $to")
        val path = ArrayList<Int>()
        var id = to
        path.add(id)
        while (id != from) {
            id = previous.getValue(id)
            // Ids are prepended while walking back, so with previous {3 to 2, 2 to 1} the path
            // from 1 to 3 is [1, 2, 3].
            path.add(0, id)
        }
        return path
    }

    companion object {
        /** How near a position must be to a point to stand on it. */
        const val REACH = 50f
    }
}

/** The village's graph of points, for the landscapes that have one. */
fun Landscape.getSceneModel(): PathGraph? = (this as? SeasonalLandscape)?.pathGraph

val Landscape.pathGraph: PathGraph?
    get() = getSceneModel()
