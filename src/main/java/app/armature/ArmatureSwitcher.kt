/*
 * Shows one armature at a time inside a host container, and creates and caches armatures by name
 * on demand. selectArmature detaches the current armature and attaches the chosen one. It starts
 * the chosen armature's track either playing or paused to match the shared playing flag, then
 * notifies subclasses and listeners. The time scale and track name are kept here, so they carry
 * across switches. Subclasses supply createArmature, and the base version throws.
 */
package app.armature

import app.animation.AnimationState
import core.Logger
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.Container

open class ArmatureSwitcher(var display: Container) {
    var armature: Armature? = null
        private set
    protected lateinit var armatureBuilder: app.armature.ArmatureBuilder
    private var trackName: String? = null
    val changeDispatcher = EventDispatcher<Any>()
    private val armatures = HashMap<String, Armature>()
    /**
     * NaN means no scale has been set yet, so new armatures keep their own time scale.
     */
    private var scale = Float.NaN
    var isEnabled: Boolean = false
    private var playing = false
    private var disposed = false

    /** Sets the builder that createArmature builds from. */
    fun initArmature(builder: app.armature.ArmatureBuilder) {
        armatureBuilder = builder
    }

    fun addArmature(a: Armature) {
        val name = checkNotNull(a.armatureName)
        // An armature with the same name replaces the cached one without disposing it.
        armatures.put(name, a)
        if (!scale.isNaN()) {
            a.animation.timeScale = scale
        }
    }

    fun advance(time: Long) {
        if (!isEnabled) {
            return
        }
        // Throws IllegalStateException when enabled with no armature selected.
        checkNotNull(armature).advanceTime(time)
    }

    fun disposeAll() {
        // Deselecting first removes the current display from the host and stops its animation if
        // it was playing.
        selectArmature(null)
        for (entry in armatures.entries) {
            entry.value.dispose()
        }
        disposed = true
    }

    fun getOrCreateArmature(name: String): Armature {
        var result = armatures.get(name)
        if (result == null) {
            result = createArmature(name)
            addArmature(result!!)
        }
        return result!!
    }

    fun selectArmature(name: String?): Armature? {
        // Selecting the current name again returns early, without restarting the track or
        // notifying listeners. Selecting null while nothing is selected also returns here.
        if (armature?.armatureName == name) {
            return armature
        }
        if (armature != null) {
            val child = armature!!.display
            // The display is removed only while it still has a parent.
            if (child.parent != null) {
                display.removeChild(child)
            }
            if (playing) {
                armature!!.animation.stop()
            }
            armature = null
        }
        if (name == null) {
            return null
        }
        val newArmature = getOrCreateArmature(name)
        val armatureDisplay = newArmature.display
        display.addChild(armatureDisplay)
        armature = newArmature
        // The new armature takes over the play state: if playing, the track starts; otherwise the
        // armature is shown paused on the track.
        if (playing) {
            newArmature.animation.play(trackName)
        } else {
            newArmature.animation.playPaused(trackName)
        }
        onArmatureChanged()
        changeDispatcher.dispatch()
        return newArmature
    }

    fun setTrackName(name: String) {
        // The check compares by reference, so an equal but distinct string is still stored; the
        // current animation is not restarted either way.
        if (trackName === name) {
            return
        }
        trackName = name
    }

    fun setScale(value: Float) {
        if (scale == value) {
            return
        }
        scale = value
        for (entry in armatures.entries) {
            entry.value.animation.timeScale = value
        }
    }

    fun play() {
        if (playing) {
            return
        }
        // playing is set even when nothing can be played yet, so a later selectArmature starts the
        // track.
        playing = true
        if (armature != null && trackName != null) {
            val animation = armature!!.animation
            if (!animation.isPlaying()) {
                animation.play(trackName)
            }
            // Resumes the current state whether the track was just started or already running
            // paused, and throws when there is no current state.
            checkNotNull(animation.currentState).resume()
        } else {
            Logger.warn("no armature selected or track name is not set, skipped")
        }
    }

    fun stop() {
        if (!playing) {
            return
        }
        playing = false
        // With no armature selected there is nothing to stop.
        val animation: AnimationState = armature?.animation ?: return
        if (animation.isPlaying()) {
            animation.stop()
        }
    }

    open fun createArmature(name: String): Armature {
        throw NullPointerException()
    }

    protected open fun onArmatureChanged() {
    }

    fun requireArmature(): Armature {
        return checkNotNull(armature)
    }

    /** Whether it plays: play and stop under the flag a creature's scripts set. */
    var isPlay: Boolean
        get() = playing
        set(value) {
            if (value) play() else stop()
        }

    /** The clip it plays: its track. */
    fun selectAnimation(name: String) = setTrackName(name)

    /** Plays its clip from the start. */
    fun startAnimation() {
        // Restarts the track regardless of the playing flag, and does nothing when no armature is
        // selected.
        armature?.animation?.play(trackName)
    }
}
