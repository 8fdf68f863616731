package windsock

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.time.Timer
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * A wind sock on its pole, seen from the side, in the container's "sock_mc" (tinted with it): it
 * points where the wind blows to (left or right, foreshortened as the wind blows towards or away
 * from the viewer) and flutters while it plays; in a calm, which blows from no direction, it hangs
 * down still.
 */
class WindSockAnimation(container: Container, private val sock: Sprite) {
    private val timer = Timer(FRAME_MS)
    private var phase = 0f
    private var calm = false
    private val tickListener = EventListener<Event> {
        // In a calm the flutter stops, so the hanging quarter turn holds.
        if (calm) return@EventListener
        // Wraps at 2π. At 0.4 rad every 40 ms, one flutter lasts about 16 frames, or 630 ms.
        phase = (phase + FLUTTER_STEP) % (2f * PI.toFloat())
        sock.rotation = FLUTTER_ANGLE * sin(phase)
    }

    init {
        ((container.getChildByNameOrNull("sock_mc") as? Container) ?: container).addChild(sock)
        timer.onTick.add(tickListener)
    }

    /** The direction the wind blows from, in degrees (90: from the east, so the sock points west). */
    fun updateWind(direction: Float) {
        calm = direction.isNaN()
        if (calm) {
            sock.scaleX = 1f
            // A quarter turn makes the sock hang straight down.
            sock.rotation = PI.toFloat() / 2f
            return
        }
        // On leaving a calm, the flutter angle comes back at once, without waiting for the next
        // tick.
        sock.rotation = FLUTTER_ANGLE * sin(phase)
        // For example, wind from 90 gives toward -1 and scaleX -1, and wind from 30 gives toward
        // -0.5 and scaleX -0.6.
        val toward = -sin(Math.toRadians(direction.toDouble())).toFloat()
        // A wind straight towards or away from the viewer still shows a short sock.
        val extent = MIN_EXTENT + (1f - MIN_EXTENT) * abs(toward)
        // A negative scale mirrors the sock to point the other way.
        sock.scaleX = if (toward < 0f) -extent else extent
    }

    fun setPlay(play: Boolean) {
        timer.setRunning(play)
    }

    fun dispose() {
        timer.dispose()
        // The sock sprite is disposed with the animation, so it must not be used after this.
        sock.dispose()
    }

    companion object {
        private const val FRAME_MS = 40L
        private const val FLUTTER_STEP = 0.4f
        private const val FLUTTER_ANGLE = 0.05f
        private const val MIN_EXTENT = 0.2f
    }
}
