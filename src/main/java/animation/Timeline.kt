package animation

import rs.lib.mp.dragonBones.objects.Transform
import rs.lib.mp.dragonBones.objects.TransformFrame

/**
 * A bone's timeline in a clip: its key frames in order, the transform they are relative to, and
 * its length (ms), the sum of the frames' durations. It is named after its bone.
 */
class Timeline(val name: String) : AnimationBase() {
    val frameList = ArrayList<TransformFrame>()
    var originTransform = Transform()
    var duration = 0L

    /** Appends a frame that starts where the previous one ends. */
    fun addFrame(transform: Transform, duration: Float) {
        // The frame starts at the current length. Fractions are truncated, so two 16.5 ms frames
        // add 32 ms, not 33.
        frameList.add(TransformFrame(transform, this.duration.toInt(), duration))
        this.duration += duration.toLong()
    }

    override fun dispose() {
        frameList.clear()
    }
}
