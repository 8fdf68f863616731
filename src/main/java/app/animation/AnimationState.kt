/*
 * Plays one clip at a time on an armature, looking clips up by name in a list that
 * setAnimationDataList must supply before any play with a non-null name. play builds a new
 * ClipState, starts it on the armature and keeps it as currentState; advanceTime scales each tick
 * by timeScale and forwards it only while the playing flag is set. stop clears only that flag, so
 * the clip keeps its position, and only play sets the flag again. reset drops the clip and its
 * timeline states.
 */
package app.animation

import app.armature.Armature
import animation.AnimationData

class AnimationState(private val armature: Armature) {
    private lateinit var animationDataList: ArrayList<AnimationData>
    private val animationNames = ArrayList<String>()
    /**
     * - Is the animation in playing state.
     * @language en_US
     */
    /**
     * - 动画是否处于播放状态。
     * @language zh_CN
     */
    private var playing: Boolean = false
    var timeScale: Float = 1.0f
        set(value) {
            // NaN or a negative value falls back to 1, so -2 becomes 1, while zero is kept and
            // makes every later tick advance nothing.
            field = if (value.isNaN() || value < 0f) {
                1f
            } else {
                value
            }
        }
    private var reversed: Boolean = false
    var currentState: ClipState? = null
        private set

    /**
     * Having no clip counts as completed, so isPlaying stays false until a play call succeeds.
     */
    private fun isCompleted(): Boolean {
        if (currentState != null) {
            return currentState?.isCompleted ?: false
        }
        return true
    }

    private fun findAnimationData(animationName: String): AnimationData? {
        for (i in 0 until animationDataList.size) {
            if (animationDataList[i].name == animationName) {
                return animationDataList[i]
            }
        }
        return null
    }

    fun advanceTime(time: Long) {
        if (!playing) {
            return
        }
        // The product is truncated toward zero: a tick of 16 at scale 0.5 gives 8, and a tick of 1
        // at that scale gives 0.
        val deltaTime = (time * timeScale).toLong()
        currentState?.advanceTime(deltaTime)
    }

    fun reset() {
        if (currentState != null) {
            currentState!!.clearTimelineStates()
            currentState = null
        }
        animationNames.clear()
    }

    /**
     * A null or unknown name returns null and leaves the current clip and the playing flag as they
     * were; otherwise the previous clip is refreshed and replaced by a new one.
     */
    fun play(animationName: String?, playTimes: Int = 0): ClipState? {
        val animationData = if (animationName != null) {
            findAnimationData(animationName)
        } else {
            return null
        }

        if (animationData == null) {
            return null
        }
        playing = true
        if (currentState != null) {
            currentState?.refresh()
            currentState = null
        }
        currentState = ClipState().apply {
            loop = true
            // Set before start, because start reads it to begin at the clip's end when reversed.
            setReversed(this@AnimationState.reversed)
            // Zero means no limit, since ClipState only completes when loops is not 0.
            loops = playTimes
            start(this@AnimationState.armature, animationData, 1f)
            // A zero step applies the starting pose to every timeline without moving the playhead.
            advanceTime(0L)
        }
        return currentState
    }

    /** Plays the current clip again from its start, as many times as it was to play. */
    fun restart() {
        val state = currentState ?: return
        play(state.name, state.loops)
    }

    /** The state of the clip played last. */
    val lastState: ClipState?
        get() = currentState

    /** Plays the clip over and over, whether or not its data loops. */
    fun playLooping(animationName: String?): ClipState? = play(animationName)?.also { it.loop = true }

    /**
     * The playing flag is set by play, but the paused ClipState ignores ticks until resume is
     * called on it.
     */
    fun playPaused(animationName: String?): ClipState? {
        currentState = play(animationName)?.pause()
        return currentState
    }

    /**
     * The list is kept by reference, and the name list is rebuilt from it in order.
     */
    fun setAnimationDataList(value: ArrayList<AnimationData>) {
        this.animationDataList = value
        animationNames.clear()
        for (i in 0 until animationDataList.size) {
            val animatinData = animationDataList[i]
            animationNames.add(animatinData.name)
        }
    }

    /** How fast it plays: its time scale. */
    fun setSpeed(value: Float) {
        timeScale = value
    }

    fun isPlaying(): Boolean {
        return playing && !isCompleted()
    }

    fun stop() {
        playing = false
    }
}
