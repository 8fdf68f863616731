package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import java.util.Collections
import java.util.WeakHashMap

/**
 * Depth order of actors: in a container set up by initContainer, actors that update their z order
 * are kept drawn far to near (larger worldZ first), in the slots that actors hold among the
 * container's other children. A part's display given a depth (the part's pseudoZ) stays in its place
 * there, and the actors are drawn after the parts farther than them and before the nearer ones.
 */
object ActorUtil {
    /**
     * Held weakly, so a container or display dropped elsewhere is not kept alive by these tables.
     */
    private val depthSorted: MutableSet<DisplayObjectContainer> = Collections.newSetFromMap(WeakHashMap())
    private val partDepths: MutableMap<DisplayObject, Float> = WeakHashMap()

    /** The depth a part's display is drawn at among the actors of its container. */
    @JvmStatic
    fun setPseudoZ(dob: DisplayObject, z: Float) {
        partDepths[dob] = z
    }

    @JvmStatic
    fun initContainer(container: DisplayObjectContainer) {
        depthSorted.add(container)
    }

    @JvmStatic
    fun updateZOrder(actor: ActorBase) {
        val parent = actor.parent ?: return
        // Children of containers not set up by initContainer keep their order.
        if (parent !in depthSorted) return
        val children: MutableList<DisplayObject> = parent.children
        val slots = ArrayList<Int>()
        val actors = ArrayList<ActorBase>()
        for (i in children.indices) {
            val child = children[i]
            if (child is ActorBase) {
                slots.add(i)
                actors.add(child)
            }
        }
        // The sort is stable, so actors with equal worldZ keep their current relative order.
        actors.sortByDescending { it.worldZ }
        // Actors are written back only into the slots actors held, so the other children keep
        // their indices.
        for (i in slots.indices) children[slots[i]] = actors[i]
        if (children.none { it in partDepths }) return
        // Each actor, far to near, goes before the first part with a depth nearer (smaller) than
        // its worldZ, else at the end. Children without a depth are passed over in that search.
        children.removeAll(actors)
        for (a in actors) {
            val nearer = children.indexOfFirst { partDepths[it]?.let { z -> z < a.worldZ } == true }
            if (nearer < 0) children.add(a) else children.add(nearer, a)
        }
    }
}
