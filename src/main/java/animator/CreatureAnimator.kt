package animator

import app.armature.Armature
import creature.Creature
import creature.CreatureBody
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener

/**
 * Drives a creature body's animation: which armature shows, which clip it plays and whether it
 * plays; onLoop tells each completed loop of the clip.
 */
class CreatureAnimator(private val creature: Creature, private val body: CreatureBody) {
    val onLoop = EventDispatcher<Event>()
    private var playing = false
    private var listened: Armature? = null
    private val loopListener = EventListener<Event> { onLoop.dispatch(it) }

    var isPlay: Boolean
        get() = playing
        set(value) {
            playing = value
            // Setting true calls play every time, not only when the flag changes.
            if (value) body.play() else body.stop()
        }

    fun selectArmature(name: String): Armature? {
        val armature = body.selectArmature(name)
        // The body is disabled while no armature of that name exists.
        body.isEnabled = armature != null
        // The loop listener moves to the new armature, so onLoop never hears the old one. A
        // missing armature leaves no listener.
        if (armature !== listened) {
            listened?.removeEventListener("loopComplete", loopListener)
            armature?.addEventListener("loopComplete", loopListener)
            listened = armature
        }
        return armature
    }

    /** Chooses the action (the clip, "walk") that the armatures play. */
    fun selectAction(name: String) {
        body.setTrackName(name)
    }

    /** Shows the armature of the side ("Profile", "Front", "Back") playing the action. */
    fun findArmature(side: String): Armature? {
        val armature = selectArmature(side)
        // Play is called even when no armature of that side exists.
        body.play()
        return armature
    }

    /** Restarts the action from its first frame. */
    fun reset() {
        // Does nothing while no armature is selected.
        val armature = body.armature ?: return
        armature.animation.stop()
        body.stop()
    }

    fun setPaused(paused: Boolean) {
        isPlay = !paused
    }

    /** Plays the clip on the selected armature, once or looping; the body's only track is 0. */
    fun playAnimation(track: Int, name: String, loop: Boolean) {
        body.setTrackName(name)
        // Loop count 0 plays without end; 1 plays once.
        body.armature?.animation?.play(name, if (loop) 0 else 1)
    }
}
