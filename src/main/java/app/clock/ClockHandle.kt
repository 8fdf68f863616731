/*
 * Rotates one clock-hand display object to match the time. Moment changes set the rotation
 * directly through updateRotation. update, called by the controller, instead animates the minute
 * and second hands through startMotion, which adds motionListener to the clock stage's ticks for
 * about 600 ms. The moving flag tracks whether that listener is subscribed, and every path that
 * ends a motion removes it. angle holds the last target in units.
 */
package app.clock

import core.Logger
import core.Platform
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import timing.TimeUtils
import kotlin.math.PI
import kotlin.math.sin

/**
 * Rotates one handle; angles are in units that degreesPerUnit converts to degrees (6 per minute, 30 per
 * hour).
 */
class ClockHandle(private val clock: ClockController,
                  private val type: String,
                  private val dob: DisplayObject) {
    private var moving = false
    private var motionStart = 0L
    /**
     * NaN means no angle has been computed yet, so the first comparison always applies the new
     * angle.
     */
    private var angle = Float.NaN

    private val momentListener = EventListener<Event> {
        updateRotation(clock.moment.getLocalTimeMs())
    }

    // First 200 ms: step to the new position, then 400 ms of damped wobble
    private val motionListener: EventListener<Event> = EventListener<Event> {
        // getValue throws for a type missing from degreesPerUnit, so type must be one of its keys.
        val unitDegrees = degreesPerUnit.getValue(type)
        val dt = Platform.now() - motionStart
        if(dt > 200) {
            // Wobble phase: progress runs from 0 to 1 over 400 ms. sin(progress·4π) makes two
            // oscillations whose amplitude shrinks linearly from 2 degrees. At dt = 250, progress
            // is 0.125 and the overshoot is 1·0.875·2 = 1.75 degrees.
            val dm = dt - 200
            val progress = dm.toFloat() / 400
            val value = (angle * unitDegrees + sin(progress * PI * 4) * (1 - progress) * 2).toFloat()
            dob.rotation = (value * PI / 180).toFloat()
            if(dm >= 400) {
                moving = false
                clock.stage.ticks.remove(motionListener)
            }
        } else {
            // Step phase: the rotation moves linearly from one unit behind the new angle up to it.
            // For minutes at angle 15, it moves from 84 to 90 degrees over 200 ms.
            val value = (angle - 1) * unitDegrees + unitDegrees * (dt.toFloat() / 200)
            dob.rotation = (value * PI / 180).toFloat()
        }
    }

    init {
        clock.moment.onChange.add(momentListener)
        updateRotation(clock.moment.getLocalTimeMs())
    }

    /**
     * Minutes and seconds are truncated to whole units so those hands step, while the hour angle
     * stays fractional.
     */
    private fun angleFor(timeMs: Long): Float {
        return when(type) {
            "hours" -> TimeUtils.hourAngle(timeMs)
            "minutes" -> TimeUtils.minuteAngle(timeMs).toInt().toFloat()
            "seconds" -> TimeUtils.secondAngle(timeMs).toInt().toFloat()
            else -> 0f
        }
    }

    private fun updateRotation(timeMs: Long) {
        val currentAngle = angleFor(timeMs)
        if(!angle.isNaN() && currentAngle == angle) {
            return
        }

        angle = currentAngle
        dob.rotation = (angle * degreesPerUnit.getValue(type) * PI / 180).toFloat()
    }

    fun dispose() {
        clock.moment.onChange.remove(momentListener)
        if(moving) {
            moving = false
            clock.stage.ticks.remove(motionListener)
        }
    }

    fun update(timeMs: Long) {
        // A running motion is cut short and the hand snaps to the exact angle.
        if(moving) {
            moving = false
            clock.stage.ticks.remove(motionListener)
            updateRotation(timeMs)
        } else {
            // The hour hand is never animated, only set directly.
            if(type == "hours") {
                updateRotation(timeMs)
            } else {
                val currentAngle = angleFor(timeMs)
                if(!angle.isNaN() && currentAngle == angle) {
                    return
                }

                // angle is updated before the motion starts so that motionListener animates toward
                // the new value.
                angle = currentAngle
                startMotion()
            }
        }
    }

    private fun startMotion() {
        if(moving) {
            Logger.warn("ClockHandle.startMotion(), alread running")
            return
        }

        moving = true
        motionStart = Platform.now()
        clock.stage.ticks.add(motionListener)
    }

    companion object {
        private val degreesPerUnit = linkedMapOf<String, Int>(
            "minutes" to 6,
            "hours" to 30,
            "seconds" to 6
        )
    }
}
