package app.armature

import animation.BoneData
import app.animation.TimelineState
import rs.lib.mp.dragonBones.objects.Transform
import rs.lib.mp.pixi.DisplayObject

/**
 * A bone of a built armature: its setup transform in armature space, the slot it carries and the
 * timeline state of the clip that moves it.
 */
class Bone private constructor(val name: String) {
    var globalTransform: Transform? = Transform()
        private set
    var armature: Armature? = null
        private set
    var slot: Slot? = null
        private set

    /** The timeline state of the current playback, read by the slot on each tween. */
    var timelineState: TimelineState? = null
        private set

    /** What the bone's slot shows: a display object or a nested armature. */
    val display: Any?
        get() = slot?.display

    /** The display object its slot shows, where it shows one. */
    val sprite: rs.lib.mp.pixi.DisplayObject?
        get() = slot?.display as? rs.lib.mp.pixi.DisplayObject

    fun setArmature(armature: Armature) {
        this.armature = armature
        // Call this before attachSlot, which needs the armature set.
        armature.addBone(this)
    }

    fun attachSlot(slot: Slot) {
        this.slot = slot
        // Links slot and bone both ways, then registers the slot. Throws if setArmature has not
        // run.
        slot.bone = this
        checkNotNull(armature).addSlot(slot)
    }

    /** A state of a newer playback replaces the one before. */
    fun addTimelineState(timelineState: TimelineState) {
        this.timelineState = timelineState
    }

    fun setVisible(visible: Boolean) {
        val display = slot?.display
        // A nested armature is hidden through its container. A display that is neither kind throws
        // ClassCastException.
        val dob = if (display is Armature) display.display else display as DisplayObject?
        dob?.isVisible = visible
    }

    fun dispose() {
        // Clears the links without disposing the slot or the timeline state.
        timelineState = null
        slot = null
        armature?.removeBone(this)
        armature = null
    }

    companion object {
        fun create(boneData: BoneData): Bone {
            val bone = Bone(boneData.name)
            // The setup pose comes from the bone data's transform.
            bone.globalTransform!!.copyFrom(boneData.transform)
            return bone
        }
    }
}
