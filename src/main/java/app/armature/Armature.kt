/*
 * Holds a skeleton's bones, slots and animation state, and advances them together once per frame.
 * advanceTime steps the animation first, then each child armature held by a slot, then dispatches
 * and clears the queued events. dispose may be called while an update is running: in that case it
 * only sets a flag, and the real teardown runs at the end of advanceTime. attachBone hands the
 * armature to the bone, while addBone and addSlot keep each instance in its list at most once.
 */
package app.armature

import animation.ArmatureDefinition
import app.animation.AnimationState
import rs.lib.mp.event.EventBase

class Armature(display: rs.lib.mp.pixi.Container) : EventBase() {
    /**
     * Armature name
     */
    var armatureName: String? = null
    private var tag: Any? = null
    var armatureData: ArmatureDefinition? = null
    val display: rs.lib.mp.pixi.Container = display
    var eventQueue = ArrayList<rs.lib.mp.event.Event>()
    private val slots = ArrayList<Slot>()
    val bones = ArrayList<Bone>()
    val animation = AnimationState(this)
    private var disposeRequested = false
    private var updating = false

    fun attachBone(bone: Bone) {
        bone.setArmature(this)
    }

    fun addBone(bone: Bone) {
        if (bones.indexOf(bone) == -1) {
            bones.add(bone)
        }
    }

    fun addSlot(slot: Slot) {
        if (slots.indexOf(slot) == -1) {
            slots.add(slot)
        }
    }

    fun advanceTime(time: Long) {
        updating = true
        animation.advanceTime(time)
        // Walks the slots from last to first, so child armatures advance in reverse slot order.
        var i = slots.size
        while (i-- > 0) {
            val slot = slots.get(i)
            val childArmature: Armature? = slot.childArmature()
            if (childArmature != null) {
                childArmature.advanceTime(time)
            }
        }
        // Events queued during the update are dispatched in queue order, and then the queue is
        // emptied.
        if (eventQueue.size != 0) {
            for (i1 in 0 until eventQueue.size) {
                val event = eventQueue.get(i1)
                dispatchEvent(event)
            }
            eventQueue.clear()
        }
        updating = false
        // A dispose requested while updating, for example from an event listener above, is carried
        // out here once updating is false again.
        if (disposeRequested) {
            dispose()
        }
    }

    fun dispose() {
        // The flag is set even when teardown is deferred, so removeBone and removeSlot do nothing
        // from now on.
        disposeRequested = true
        if (updating) {
            return
        }
        tag = null
        animation.reset()
        for (i in slots.indices) {
            slots.get(i).dispose()
        }
        for (i1 in bones.indices) {
            bones.get(i1).dispose()
        }
        // Each member is disposed before the lists are cleared, and any removeBone or removeSlot
        // call made meanwhile returns early because of the flag.
        slots.clear()
        bones.clear()
        eventQueue.clear()
        armatureData = null
    }

    /**
     * This is a linear search that returns the first bone whose name equals name, or null when
     * none matches or the list is empty.
     */
    fun findBone(name: String?): Bone? {
        for (i in bones.indices) {
            val bone = bones.get(i)
            if (bone.name == name) {
                return bone
            }
        }
        return null
    }

    fun requireBone(name: String?): Bone {
        // Throws IllegalStateException when no bone has that name.
        return checkNotNull(findBone(name))
    }

    /** The container its slots are drawn in. */
    val root: rs.lib.mp.pixi.Container
        get() = display

    /** Its animation, that moves it. */
    fun getMotion(): AnimationState = animation

    fun removeBone(bone: Bone) {
        if (disposeRequested) {
            return
        }
        bones.remove(bone)
    }

    fun removeSlot(slot: Slot) {
        if (disposeRequested) {
            return
        }
        slots.remove(slot)
    }
}
