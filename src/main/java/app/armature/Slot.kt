package app.armature

import animation.SlotData
import rs.lib.mp.dragonBones.objects.Transform
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.SpriteTree
import kotlin.math.cos
import kotlin.math.sin

/**
 * Shows one display (a sprite or a nested armature) on a bone. The display sits in the armature's
 * container at the bone's transform, offset by the slot's display transform and scaled by the
 * skeleton scale; on each tween it follows the bone's timeline state.
 */
class Slot {
    lateinit var bone: Bone
    var display: Any? = null
        private set
    private var slotData: SlotData? = null
    private var spriteTree: SpriteTree? = null

    /** The skeleton scale. */
    private var scale = 1f
    private var fixedPose = false

    fun setScale(value: Float) {
        scale = value
    }

    fun setFixedPose(value: Boolean) {
        fixedPose = value
    }

    fun setSlotData(slotData: SlotData) {
        this.slotData = slotData
    }

    fun bindSpriteTree(spriteTree: SpriteTree) {
        this.spriteTree = spriteTree
    }

    fun childArmature(): Armature? = display as? Armature

    private fun displayObject(): DisplayObject? = childArmature()?.display ?: display as DisplayObject?

    fun setDisplayObject(value: Any?) {
        // The old display leaves its parent first, so the container never holds two displays for
        // one slot.
        displayObject()?.let { it.parent?.removeChild(it) }
        display = value
        val dob = displayObject() ?: return
        // The pivot is set only when setSlotData ran before.
        slotData?.displayData?.let {
            dob.pivotX = it.pivot.x
            dob.pivotY = it.pivot.y
        }
        // Needs bone set and attached to an armature, or this throws.
        checkNotNull(bone.armature).display.addChild(dob)
        // The display starts at the bone's setup pose until the first tween.
        applyTransform(checkNotNull(bone.globalTransform))
    }

    /** Puts the display at the bone's current frame transform, the given part of the way to the next frame. */
    fun setTweenProgress(progress: Float) {
        // A fixed pose keeps whatever transform was last applied.
        if (fixedPose) return
        val state = bone.timelineState ?: return
        val current = state.currentTransform
        val delta = state.deltaTransform
        // With current a 10, delta a 4 and progress 0.5, tween a is 12.
        tween.a = current.a + delta.a * progress
        tween.b = current.b + delta.b * progress
        tween.c = current.c + delta.c * progress
        tween.d = current.d + delta.d * progress
        tween.e = current.e + delta.e * progress
        tween.f = current.f + delta.f * progress
        applyTransform(tween)
    }

    /**
     * A single instance, reused on every tween.
     */
    private val tween = Transform()

    private fun applyTransform(t: Transform) {
        val dob = displayObject() ?: return
        val offset = slotData?.displayData?.transform
        // Offsets add to position and skew but multiply scale. The skeleton scale applies to
        // position and scale, never to skew. With a 10, offset 2 and scale 0.5, x is 6.
        val x = (t.a + (offset?.a ?: 0f)) * scale
        val y = (t.b + (offset?.b ?: 0f)) * scale
        val scaleX = t.e * (offset?.e ?: 1f) * scale
        val scaleY = t.f * (offset?.f ?: 1f) * scale
        val skewX = t.c + (offset?.c ?: 0f)
        val skewY = t.d + (offset?.d ?: 0f)
        dob.x = x
        dob.y = y
        dob.scaleX = scaleX
        dob.scaleY = scaleY
        // Rotation takes the x skew only.
        dob.rotation = skewX
        // The display's matrix (a, b, c, d, tx, ty), as the renderer draws it.
        dob.customTransform?.let {
            it[0] = scaleX * cos(skewY)
            it[1] = scaleX * sin(skewY)
            it[2] = -scaleY * sin(skewX)
            it[3] = scaleY * cos(skewX)
            it[4] = x
            it[5] = y
        }
    }

    fun dispose() {
        val child = childArmature()
        // The child armature's container is detached before the armature itself is disposed.
        displayObject()?.let { it.parent?.removeChild(it) }
        child?.dispose()
        display = null
        slotData = null
        spriteTree = null
    }
}
