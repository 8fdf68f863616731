/*
 * Maps a clip's progress onto the keyframes of one bone's timeline. initialize binds the bone, the
 * owning ClipState and the timeline data, resets the offsets and registers the state with the
 * bone. update turns progress into a time within the timeline's duration, steps frameIndex to the
 * frame holding that time, computes the change from that frame to the next, and hands the tween
 * progress to the bone's slot. A frameIndex of -1 marks a state that has not found a frame yet.
 */
package app.animation

import app.armature.Bone
import animation.Timeline
import rs.lib.mp.dragonBones.objects.Transform
import rs.lib.mp.dragonBones.objects.TransformFrame
import math.MathUtils as NumberUtils

class TimelineState {
    private lateinit var bone: Bone
    @JvmField
    var boneName: String? = null
    private var speed: Float = 0f
    private var updated: Boolean = false
    lateinit var animationState: ClipState
    private lateinit var timelineData: Timeline
    private lateinit var originTransform: Transform
    @JvmField
    var reversed: Boolean = false
    private var duration: Long = 0L
    private var frameIndex: Int = 0
    private var frameStartTime: Int = 0
    private var frameDuration: Float = 0f

    private var offsetTransform: Transform = Transform()
    @JvmField
    var currentTransform: Transform = Transform()
    @JvmField
    var deltaTransform: Transform = Transform()
    @JvmField
    var hasDelta: Boolean = false

    /**
     * The last frame is paired with frame 0, so a looping tween carries on across the wrap; the
     * next frame's offset is added to e and f only.
     */
    private fun computeFrameDelta() {
        val frameNum = this.timelineData.frameList.size
        var nextIndex = frameIndex + 1
        if (nextIndex >= frameNum) {
            nextIndex = 0
        }
        val currentFrame = this.timelineData.frameList[frameIndex] as TransformFrame
        val nextFrame = this.timelineData.frameList[nextIndex] as TransformFrame
        deltaTransform.a = nextFrame.transform.a - currentFrame.transform.a
        deltaTransform.b = nextFrame.transform.b - currentFrame.transform.b
        deltaTransform.c = nextFrame.transform.c - currentFrame.transform.c
        deltaTransform.d = nextFrame.transform.d - currentFrame.transform.d
        deltaTransform.e = nextFrame.transform.e - currentFrame.transform.e + nextFrame.offset.a
        deltaTransform.f = nextFrame.transform.f - currentFrame.transform.f + nextFrame.offset.b

        deltaTransform.normalizeRotation()

        if (nextIndex == 0) {
            // Only the wrap pair gets c and d normalized a second time.
            deltaTransform.c = NumberUtils.normalizeRadian(deltaTransform.c)
            deltaTransform.d = NumberUtils.normalizeRadian(deltaTransform.d)
        }
        hasDelta = (deltaTransform.a != 0f ||
                deltaTransform.b != 0f ||
                deltaTransform.c != 0f ||
                deltaTransform.d != 0f ||
                deltaTransform.e != 0f ||
                deltaTransform.f != 0f)

        // With no change between the frames, the offset's e and f become the product of origin and
        // frame values.
        if (!hasDelta) {
            offsetTransform.e = originTransform.e * currentFrame.transform.e
            offsetTransform.f = originTransform.f * currentFrame.transform.f
        }

        // Components a to d are summed from global, origin and frame, while e and f are
        // multiplied: global e 2, origin e 1 and frame e 0.5 give 1. checkNotNull throws if the
        // bone has no global transform.
        val currentGlobalTransform = checkNotNull(bone.globalTransform)
        currentTransform.a = currentGlobalTransform.a + originTransform.a + currentFrame.transform.a
        currentTransform.b = currentGlobalTransform.b + originTransform.b + currentFrame.transform.b
        currentTransform.c = currentGlobalTransform.c + originTransform.c + currentFrame.transform.c
        currentTransform.d = currentGlobalTransform.d + originTransform.d + currentFrame.transform.d
        currentTransform.e = currentGlobalTransform.e * originTransform.e * currentFrame.transform.e
        currentTransform.f = currentGlobalTransform.f * originTransform.f * currentFrame.transform.f
    }

    /**
     * Normalizes the offset's c and d with normalizeRadian; ClipState.refresh calls this on every
     * timeline.
     */
    fun roundOffset() {
        offsetTransform.c = NumberUtils.normalizeRadian(offsetTransform.c)
        offsetTransform.d = NumberUtils.normalizeRadian(offsetTransform.d)
    }

    fun initialize(bone: Bone, animationState: ClipState, timelineData: Timeline) {
        this.bone = bone
        this.animationState = animationState
        this.timelineData = timelineData

        if (this.timelineData.frameList == null) {
            throw RuntimeException("_timelineData.getFrameList() is null")
        }

        this.originTransform = timelineData.originTransform
        this.boneName = timelineData.name
        this.duration = timelineData.duration
        this.updated = false
        this.hasDelta = false
        // Forces the next update to seek from the first frame, or from the second-last frame when
        // reversed.
        this.frameIndex = -1
        this.speed = 1f

        // Additive parts start at 0 and the multiplied e and f at 1, so the offsets begin neutral.
        this.offsetTransform.a = 0f
        this.offsetTransform.b = 0f
        this.offsetTransform.e = 1f
        this.offsetTransform.f = 1f
        this.offsetTransform.c = 0f
        this.offsetTransform.d = 0f
        this.deltaTransform.a = 0f
        this.deltaTransform.b = 0f
        this.deltaTransform.e = 1f
        this.deltaTransform.f = 1f
        this.deltaTransform.c = 0f
        this.deltaTransform.d = 0f
        // Each initialize call registers this state with the bone once more.
        this.bone.addTimelineState(this)
    }


    /**
     * With duration 1000 and progress 0.25 the position is 250. The loop runs at most once per
     * frame.
     */
    fun update(progress: Float) {
        val position = duration * progress
        updated = false
        val frameList = timelineData.frameList
        val frameNum = frameList.size
        var isUpdateMode = frameIndex == -1
        // Stays null when the current frame already holds the position, so the previous delta is
        // kept and not computed again.
        var frame: TransformFrame? = null
        // Forward example with frames at 0, 300 and 600, each 300 long: position 650 picks frame
        // 0, moves past 300 to frame 1, moves past 600 to frame 2, then stops.
        for (i in 0 until frameNum) {
            if (!this.reversed) {
                if (isUpdateMode) {
                    frameIndex = 0
                } else if (position > frameStartTime + frameDuration) {
                    frameIndex++
                } else if (position < frameStartTime) {
                    frameIndex = 0
                } else {
                    break
                }
                frame = frameList[frameIndex] as TransformFrame
                frameDuration = frame.duration
                frameStartTime = frame.position
            } else {
                if (isUpdateMode) {
                    frameIndex = frameNum - 2
                } else if (position < frameStartTime) {
                    frameIndex--
                } else if (position >= frameStartTime + frameDuration) {
                    frameIndex = frameNum - 2
                } else {
                    break
                }
                frame = frameList[frameIndex] as TransformFrame
                frameDuration = frame.duration
                frameStartTime = frame.position
            }
            // Seeking goes on from the start frame.
            isUpdateMode = false
        }


        // True only when a forward timeline sits on its last frame.
        val isNormalMode = !this.reversed && frameIndex == frameNum - 1

        // On the last frame only endlessly looping states keep tweening
        if (!isNormalMode || this.animationState.loops == 0) {
            if (frame != null) {
                this.computeFrameDelta()
            }
            // Position 450 in a frame starting at 300 and lasting 300 gives 0.5.
            var tweenProgress = (position - frameStartTime) / frameDuration
            // A frame of no length (0 / 0) is at its end.
            if (tweenProgress > 1f || tweenProgress.isNaN()) {
                tweenProgress = 1f
            }
            // A bone with no slot receives no tween progress.
            bone.slot?.setTweenProgress(tweenProgress)
        }
    }
}
