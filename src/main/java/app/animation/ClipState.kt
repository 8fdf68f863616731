/*
 * Tracks the playhead of one clip on an armature. start binds the armature and clip, resets the
 * counters and builds one TimelineState for each clip timeline whose bone the armature has, so it
 * must run before advanceTime. advanceTime moves the position by time times speed, wraps it into
 * 0..duration, turns it into progress between 0 and 1, counts each wrap and hands the progress to
 * every TimelineState. It queues start, complete and loopComplete events on the armature's queue,
 * each only when a listener for that name exists.
 */
package app.animation

import app.armature.Armature
import events.AnimationEventInfo
import math.MathUtils
import animation.AnimationData

class ClipState() {
    @JvmField
    var loop = false
    val isLooping: Boolean
        get() = loop
    private var reversed = false
    var name: String? = null
        private set
    lateinit var clip: AnimationData
        private set
    var loops = 0
    private var started = false
    private val timelineStates: ArrayList<TimelineState> = ArrayList<TimelineState>()
    private var speed: Float = 0f
    private var weight: Float = 0f
    /**
     * - Whether the animation is completed.
     * @language en_US
     */
    /**
     * - 动画是否播放完毕。
     * @language zh_CN
     */
    var isCompleted = false
        private set
    private var position = 0L
    private var duration = 0L
    private lateinit var armature: Armature

    /**
     * - Is it playing.
     * @language en_US
     */
    /**
     * - 是否播放中。
     * @language zh_CN
     */
    var isPlaying = false
        private set

    private var prepared = false
    private var refreshRequested = false
    private var loopsPlayed = 0L

    /**
     * Bones missing from the armature and bone names that already have a state are skipped;
     * checkNotNull throws if the clip has no timeline under that name.
     */
    private fun addTimelineState(timelineName: String) {
        val bone = armature.findBone(timelineName)
        if (bone != null) {
            for (i in 0 until timelineStates.size) {
                if (timelineStates[i].boneName == timelineName) {
                    return
                }
            }

            val timelineState = TimelineState()
            timelineState.reversed = reversed
            val timeline = checkNotNull(clip.getTimeline(timelineName))
            timelineState.initialize(bone, this, timeline)
            timelineStates.add(timelineState)
        }
    }

    private fun initTimelines() {
        // Walking backwards keeps removals from shifting the entries not yet visited.
        for (i in timelineStates.size - 1 downTo 0) {
            val timelineState = timelineStates[i]
            if (armature.findBone(timelineState.boneName) == null) {
                removeTimelineState(timelineState)
            }
        }
        val timeLines = clip.timelineList
        for (i in 0 until timeLines.size) {
            addTimelineState(timeLines[i].name)
        }
    }

    fun advanceTime(time: Long) {
        // A paused or never started state ignores ticks.
        if (!isPlaying) return
        var isFade = false
        var isFadeCompleted = false
        var loopCompleted = false
        var progress: Float
        val passedTime: Float = time * speed

        // With speed 1 a tick of 16 adds 16, or subtracts 16 when reversed; the result is
        // truncated toward zero.
        position += (passedTime * (if (reversed) -1 else 1)).toLong()

        // Wrap the position back into the clip's range
        if (position < 0L) {
            isFade = true
            // Kotlin keeps the dividend's sign, so with duration 1000 a position of -200 becomes
            // 800 and 1300 becomes 300. A position exactly equal to duration is not wrapped.
            // A clip of no length stays at 0 and wraps on every step.
            position = if (duration == 0L) 0L else duration + position % duration
        } else if (position > duration) {
            // A step that overshoots by several lengths, say 2500 of 1000, lands on 500 and still
            // counts as a single wrap.
            isFade = true
            position = if (duration == 0L) 0L else position % duration
        }

        // Position 250 of 1000 gives 0.25. The modulo turns the end into 0, which the next check
        // puts back to 1.
        // A clip of no length is at its end.
        progress = if (duration == 0L) 1f else MathUtils.clamp01((position % duration).toFloat() / duration)
        if (position == duration && position != 0L) {
            progress = 1f
        }

        if (isFade) {
            // The first wrap only starts the loop, later ones complete one
            loopCompleted = loopsPlayed > 0L
            loopsPlayed++
        }

        // With loops 2 the first wrap makes loopsPlayed 1 and the second makes it 2, ending the
        // clip after two passes; the final progress shows the end pose, or the start pose when
        // reversed, and pause turns later ticks into no-ops.
        if (loops != 0 && loopsPlayed >= loops) {
            isCompleted = true
            isFadeCompleted = true
            progress = if (reversed) 0f else 1f
            pause()
        }

        // Timelines are updated after the completion check so they receive the forced final
        // progress.
        for (i in 0 until timelineStates.size) {
            val timeLineState = timelineStates[i]
            timeLineState.update(progress)
        }

        // The start event is queued on every wrap, including the one that completes the clip.
        if (isFade) {
            if (armature.hasEventListener("start")) {
                val eventObject = AnimationEventInfo("start")
                eventObject.setAnimationState(this)
                armature.eventQueue.add(eventObject)
            }
        }
        // Completion takes precedence, so a step that both completes and wraps queues complete but
        // not loopComplete.
        if (isFadeCompleted) {
            if (armature.hasEventListener("complete")) {
                val eventObject = AnimationEventInfo("complete")
                eventObject.setAnimationState(this)
                armature.eventQueue.add(eventObject)
            }
        } else if (loopCompleted) {
            if (armature.hasEventListener("loopComplete")) {
                val eventObject = AnimationEventInfo("loopComplete")
                eventObject.setAnimationState(this)
                armature.eventQueue.add(eventObject)
            }
        }
    }

    /**
     * AnimationState calls this on the outgoing clip before replacing it; each timeline's offset
     * angles are normalized.
     */
    fun refresh() {
        refreshRequested = true
        for (i in 0 until timelineStates.size) {
            timelineStates[i].roundOffset()
        }
    }

    fun setReversed(value: Boolean) {
        reversed = value
        // Timelines created later take the value from addTimelineState, so only existing ones need
        // updating here.
        timelineStates.forEach { it.reversed = value }
    }

    fun setSpeed(speed: Float): ClipState {
        // Only NaN is replaced; zero and negative speeds are kept, and a negative one runs the
        // clip backwards.
        this.speed = if (speed.isNaN()) 1f else speed
        return this
    }

    fun start(armature: Armature, clip: AnimationData, speed: Float) {
        this.prepared = true
        this.armature = armature
        this.clip = clip
        this.name = this.clip.name
        val clipData = this.clip
        this.duration = clip.duration.toLong()
        // Any loop value set on this state before start is overwritten by the clip's enabled flag.
        this.loop = clipData.enabled
        this.setSpeed(speed)
        this.isCompleted = false
        this.loopsPlayed = 0L
        // A reversed state starts at the end and counts down.
        this.position = if (reversed) this.duration else 0L
        isPlaying = true
        started = true
        weight = 1f
        this.initTimelines()
    }

    private fun removeTimelineState(timelineState: TimelineState) {
        timelineStates.remove(timelineState)
    }

    fun clearTimelineStates() {
        timelineStates.clear()
    }

    /**
     * Returns this so calls can be chained, as playPaused does.
     */
    fun pause(): ClipState {
        isPlaying = false

        return this
    }

    fun resume(): ClipState {
        isPlaying = true
        return this
    }
}
