package animation

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.time.Ticker
import kotlin.math.pow

/**
 * A hanging thing that sways: its target turns about its hanging point like a damped pendulum,
 * pushed by a force (the wind) towards an angle that grows with the force. It moves on the frames
 * of its stage's ticker.
 */
class Swing(private var target: DisplayObject) {
    /** How fast it swings back towards its rest angle, in radians a second per radian. */
    private var speed = 8f
    /** The part of its angular velocity kept each sixtieth of a second. */
    private var damping = 0.98f
    private var force = 0f
    private var angle = 0f
    private var velocity = 0f
    private var ticker: Ticker? = null

    private val onTick = EventListener<Event> {
        tick(ticker?.deltaMs ?: 0L)
    }

    init {
        // With neither a stage nor a current stage there is no ticker, so tick must then be called
        // by hand.
        ticker = (target.stage ?: Stage.current())?.ticker
        ticker?.onTick?.add(onTick)
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    fun setDamping(value: Float) {
        damping = value
    }

    fun setForce(value: Float) {
        force = value
    }

    /** Swings another display object from the angle where the last one was. */
    fun setTarget(value: DisplayObject) {
        if (target === value) return
        target = value
        target.rotation = angle
    }

    fun tick(deltaMs: Long) {
        // A zero or negative step leaves angle and velocity unchanged.
        if (deltaMs <= 0L) return
        val seconds = deltaMs / 1000f
        // With FORCE_ANGLE 0.05, a force of 2 rests at 0.1 rad.
        val rest = force * FORCE_ANGLE
        // Spring pull: with speed 8, an offset of 0.1 rad adds 6.4 rad/s for each second of the
        // step.
        velocity += (rest - angle) * speed * speed * seconds
        // Damping is scaled to the step, so a 33.3 ms step keeps 0.98^2, about 0.96, of the
        // velocity, the same as two 16.7 ms steps.
        velocity *= damping.pow(deltaMs / 16.667f)
        angle += velocity * seconds
        target.rotation = angle
    }

    fun dispose() {
        ticker?.onTick?.remove(onTick)
        ticker = null
    }

    companion object {
        /** The rest angle of a unit of force, in radians. */
        private const val FORCE_ANGLE = 0.05f
    }
}
