package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import java.util.Collections
import java.util.WeakHashMap

/**
 * Depth order of actors: in a container set up by initContainer, actors that update their z order
 * are kept drawn far to near (larger worldZ first), in the slots that actors hold among the
 * container's other children.
 */
object ActorUtil {
    private val depthSorted: MutableSet<DisplayObjectContainer> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun initContainer(container: DisplayObjectContainer) {
        depthSorted.add(container)
    }

    @JvmStatic
    fun updateZOrder(actor: ActorBase) {
        val parent = actor.parent ?: return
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
        actors.sortByDescending { it.worldZ }
        for (i in slots.indices) children[slots[i]] = actors[i]
    }
}
