package rs.lib.mp.gl.actor

import script.ScriptBase
import sound.Sound

/**
 * Moves an actor by its velocity across the screen range minX..maxX; it finishes once the actor
 * has passed the end it moves towards. A sound loop, if given, plays while it moves: at
 * soundVolume, fading over the margin at either end, panned by the actor's place in the range.
 */
open class ActorMoveScript(val actor: ActorBase) : ScriptBase() {
    var minX = 0f
    var maxX = 0f
    var viewScale = 1f
    var margin = 0f
    var soundVolume = 1f
    var soundLoop: Sound? = null

    override fun doStart() {
        // The loop sounds only while the script plays.
        soundLoop?.isPlay = isPlay
        updateSound()
    }

    override fun doTick(deltaMs: Long) {
        actor.tick(deltaMs)
        val x = actor.screenX
        // Only the end it moves towards counts. With vx 0, this check never finishes it.
        if ((actor.vx > 0f && x > maxX) || (actor.vx < 0f && x < minX)) {
            finish()
            return
        }
        updateSound()
    }

    override fun doPlay(play: Boolean) {
        soundLoop?.isPlay = play && isRunning
    }

    override fun doFinish() {
        soundLoop?.isPlay = false
    }

    private fun updateSound() {
        val sound = soundLoop ?: return
        val x = actor.screenX
        val range = maxX - minX
        // A range that is empty or reversed leaves the sound's pan and volume as they were.
        if (range <= 0f) return
        // The pan goes from -1 at minX through 0 in the middle to 1 at maxX. For example, with
        // range 0..200, x 50 gives -0.5.
        sound.pan = (2f * (x - minX) / range - 1f).coerceIn(-1f, 1f)
        val edge = minOf(x - minX, maxX - x)
        // For example, with margin 40 and the actor 10 from the nearer end, it plays at a quarter
        // of soundVolume. Margin 0 gives no fade.
        val fade = if (margin > 0f) (edge / margin).coerceIn(0f, 1f) else 1f
        sound.volume = soundVolume * fade
    }
}
