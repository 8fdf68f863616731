/*
 * Base road vehicle that drives along its road segment, keeps its distance from cars going the
 * same way, and stops when tapped or at a chosen stop location. Each tick in state 0 derives
 * acceleration and deceleration from the pending stop X and the car ahead, then calls updateSpeed
 * and move. In state 1 it counts down a horn timer and a pause timer that calls start again. Each
 * start subscribes to the car found ahead, whose change to state 0 schedules this car's restart.
 * The cabin, flasher, beacon and headlights are tinted or toggled by name in the container.
 */
package app.town.car

import color.ColorUtils as ColorUtil
import beacon.BeaconLight
import math.MathUtils
import util.RandomTimer
import random.Random
import app.street.RoadLocation
import app.street.WelriVex
import app.town.vehicle.Vehicle
import welrivex.StateChangeEvent as VehicleStateChangeEvent
import util.RandomUtils
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent
import kotlin.math.abs
import kotlin.math.min

open class Car(welriVex: WelriVex, symbolName: String): Vehicle(welriVex, symbolName, 0.85f) {

    val stopEvents = EventDispatcher<Any>()

    /**
     * When the car ahead returns to state 0 while this car is in state 1, a restart delay is set:
     * 20% restart on the next tick, otherwise up to 2000, with a 1% chance of a longer pause
     * instead.
     */
    private val carAheadListener = object : EventListener<ActorEvent> {
        override fun onEvent(b: ActorEvent?) {
            if ((b as VehicleStateChangeEvent).getState() != 0) return
            if (getState() == 1) {
                val r = Random.nextFloat()
                if (r < 0.2) {
                    // start again on the next tick
                    pauseTimer = 0
                } else {
                    pauseTimer = (2000 * Random.nextFloat()).toLong()

                    if (Random.nextFloat() < 0.01) {
                        // Example: a draw of 0.5 gives 1000 * (5 + 5) = 10000, within the 5000 to
                        // 15000 range.
                        pauseTimer = (1000f * (5 + 10 * Random.nextFloat())).toLong()
                    }
                }
            }
        }
    }

    /**
     * Set by a tap in state 0. While true the target is zeroed, and once speed is near zero the
     * car stops and pauses for pauseDuration.
     */
    private var stopRequested = false   // then car decelerate and stops.
    private var pendingStop: RoadLocation? = null
    private var beaconOn = false
    protected var beaconLight: BeaconLight? = null
    /**
     * A value of -1 means the timer is idle; soundTimer uses the same sentinel.
     */
    private var pauseTimer = -1L
    private var pauseDuration = -1L
    /**
     * NaN means there is no pending stop; tick tests it with isNaN.
     */
    private var pendingStopX = Float.NaN

    private var soundTimer = -1L
    private var carAhead: Car? = null
    /**
     * minGap is drawn per car from 20 to 100 times the vector scale, and spacing from 50 to 100
     * times the scale.
     */
    private var minGap = 0f
    private var spacing = 0f
    /**
     * A reused buffer that constrainX clears and refills on every call.
     */
    private val sortedCars = ArrayList<Car>()
    protected var flasherColor = -1

    companion object {

        /**
         * Range for a tapped car's pause, counted down in the same units as dt.
         */
        private val pauseRange = RandomTimer(
            60000f,
            90000f
        )

        /**
         * Returns the bumper-to-bumper gap, ordering the two X positions by car's direction.
         * Example: in direction 2 with car at 500 and other at 300, lengths 100 and 160, the gap
         * is 500 - 300 - 50 - 80 = 70.
         */
        private fun computeGap(car: Car, other: Car): Float {
            val left: Float
            val right: Float
            if (car.getDirection() == 2) {
                left = car.getScreenX()
                right = other.getScreenX()
            } else {
                left = other.getScreenX()
                right = car.getScreenX()
            }
            return left - right - car.getLength() / 2 - other.getLength() / 2
        }
    }

    init {
        val scale = landscapeVectorScale
        minGap = (20 + 80 * Random.nextFloat()) * scale
        spacing = (50f + Random.nextFloat() * 50f) * scale
        setSpeedRange(35f, 12f)
    }

    /**
     * Keeps same-direction cars beyond this one in travel order (greater world X in direction 2,
     * smaller otherwise) and returns the one nearest by world-X distance, or null if there is
     * none.
     */
    private fun findCarAhead(): Car? {
        val street = checkNotNull(roadSegment)
        val cars = street.getRoad().getActors()
        val n = cars.size
        var min = Float.MAX_VALUE
        var nearest: Car? = null
        for (i in 0..<n) {
            val a = cars[i]
            if (a !is Car) continue
            if (this === a) continue
            val dir = getDirection()
            if (dir != a.getDirection()) continue
            val ahead = (a.getWorldX() > getWorldX()) != (getDirection() == 2)
            if (ahead) continue
            val gap = abs(a.getWorldX() - getWorldX())
            if (nearest == null || gap < min) {
                nearest = a
                min = gap
            }
        }
        return nearest
    }

    private fun notifyStop() {
        val e = ActorEvent("poiStop", this)
        stopEvents.dispatch(e)
    }

    // Moves the target x back where it would come too close to a car going the same way
    override fun constrainX(f: Float): Float {
        // Insertion-sorts same-direction cars front to back in travel order, so a pushed-back dx
        // is checked against cars further back.
        sortedCars.clear()
        val street = checkNotNull(roadSegment)
        val siblings = street.getRoad()
        val n = siblings.getActors().size
        for (i in 0..<n) {
            val dob = siblings.getActors().get(i)
            if (dob !is Car) continue
            val car = dob
            if (this === car) continue
            val dir = getDirection()
            if (dir != car.getDirection()) continue
            val m = sortedCars.size
            var j = 0
            while (j < m) {
                val other = sortedCars.get(j)
                if ((car.getWorldX() > other.getWorldX()) == (car.getDirection() == 2)) break
                j++
            }
            sortedCars.add(j, car)
        }
        var dx = f
        val dirSign = MathUtils.directionSign(this.getDirection()).toFloat()
        for (c in sortedCars) {
            // forward and backward are the free room ahead of and behind c, after subtracting half
            // lengths and spacing. Only when both are at or below zero does dx overlap c's band
            // and get placed behind it. Example: dirSign +1, c at 400, both lengths 100, spacing
            // 60, f 300. Then forward is 100 - 160 = -60, backward is negative, and dx becomes 400
            // - 160 = 240.
            val forward = (c.getWorldX() - dx) * dirSign - (c.getLength() / 2 + getLength() / 2 + spacing)
            val backward = (dx - c.getWorldX()) * dirSign - (c.getLength() / 2 + getLength() / 2 + c.spacing)
            if (forward > 0 || backward > 0) continue
            dx = c.getWorldX() - (c.getLength() / 2 + getLength() / 2 + spacing) * dirSign
        }
        return dx
    }


    override fun updateColors() {
        super.updateColors()
        val cabin = container.getChildByNameOrNull("cabin")
        if (cabin != null) {
            applyCabinTint(cabin)
        }
        val flasher = container.getChildByNameOrNull("flasher")
        if (flasher != null && flasher.isVisible()) {
            var turnLight: DisplayObject? = null
            var lamp: DisplayObject? = null
            if (flasher is DisplayObjectContainer) {
                turnLight = flasher.getChildByNameOrNull("body")
                lamp = flasher.getChildByNameOrNull("lamp")
            }
            // The flasher's "body" child takes flasherTransform when present, otherwise the
            // flasher itself does. Its "lamp" uses the ambient transform unless flasherColor is
            // set, in which case tempTransform is tinted and multiplied.
            val target: DisplayObject = turnLight ?: flasher
            target.setColorTransform(flasherTransform)
            if (lamp != null) {
                var lightTransform = ambientTransform
                if (flasherColor != -1) {
                    lightTransform = tempTransform
                    ColorUtil.tint(lightTransform, flasherColor)
                    ColorUtil.multiply(lightTransform, flasherTransform)
                }
                lamp.setColorTransform(lightTransform)
            }
        }
        if (beaconLight != null) applyBeaconTint()
    }

    override fun start() {
        super.start()

        // Unsubscribes from the previous car ahead before subscribing to the new one, so restart
        // events come only from the current car.
        carAhead?.onStateChange?.remove(carAheadListener)
        carAhead = findCarAhead()?.also {
            it.onStateChange?.add(carAheadListener)
        }
    }

    override fun tick(dt: Long) {
        super.tick(dt)

        val landscapeViewScale = landscapeVectorScale

        val state = getState()
        var stopped = false
        if (state == 0) {
            // The value passed to updateSpeed as acceleration starts at cruiseSpeed and is later
            // capped by the stop and car-ahead checks.
            var acceleration = cruiseSpeed
            val xx = getScreenX()
            val dx = getDirectionSign() * 1
            var deceleration = brakeDeceleration
            if (stopRequested) acceleration = 0f

            if (!pendingStopX.isNaN()) {
                // A negative distance means the stop point has been passed. The car stops, clears
                // the stop, notifies listeners and returns, which skips the beacon tick too.
                // Within braking distance v²/(2·brake), deceleration is set to v²/(2·distance) so
                // the car halts at the point. Example: vx 2 at distance 100 gives 0.02.
                val distance = (pendingStopX - xx) * dx
                if (distance < 0) {
                    stop()

                    pendingStop = null
                    pendingStopX = Float.NaN
                    notifyStop()
                    return
                } else if (distance < vx * vx / brakeDeceleration / 2) {
                    acceleration = min(acceleration, 0.01f * landscapeViewScale)
                    deceleration = vx * vx / distance / 2
                }
            }

            val carAhead = this.carAhead
            if (carAhead != null) {
                val gap = computeGap(carAhead, this)
                val closingSpeed = vx - carAhead.vx
                val decelerationDistance = closingSpeed * closingSpeed / deceleration / 2

                // The car reacts once the gap is within minGap plus the distance needed to shed
                // the closing speed at the current deceleration. The target is then capped at the
                // car ahead's speed.
                if (gap <= minGap + decelerationDistance) {
                    acceleration = min(acceleration, carAhead.vx)

                    if (closingSpeed > 0) {
                        if (decelerationDistance > gap - minGap) {
                            // Raises deceleration so the speed difference is gone by minGap; at or
                            // below minGap it matches the car ahead's speed at once.
                            deceleration = if (gap > minGap) closingSpeed * closingSpeed / (gap - minGap) / 2 else Float.MAX_VALUE
                        }
                    }
                    // A queued stop is only flagged when the car ahead is itself stopped and the
                    // target no longer exceeds the current speed.
                    stopped = acceleration <= vx && carAhead.getState() == 1
                }

            }

            updateSpeed(dt.toFloat(), acceleration, deceleration)
            move(dt.toFloat())

            // Speed below 0.0001 times the scale counts as halted.
            if (abs(vx) < 0.0001f * landscapeViewScale) {
                if (stopRequested) {
                    // stop() resets pauseTimer to -1, so the tap's pause duration must be assigned
                    // after it.
                    stop()
                    pauseTimer = pauseDuration
                } else if (stopped) {
                    // The horn delay is about 1000 to 1005 times the scale.
                    soundTimer = ((Random.nextFloat() * 5f + 1000f) * landscapeViewScale).toLong()
                    stop()
                }

            }
        } else if (state == 1) {
            if (soundTimer != -1L) {
                soundTimer -= dt
                if (soundTimer < 0) {
                    soundTimer = -1
                    // Plays the horn once after a queued stop.
                    playSound(null)
                }
            }
            if (pauseTimer != -1L) {
            pauseTimer -= dt
            if (pauseTimer < 0) {
                pauseTimer = -1
                // start() also re-finds the car ahead.
                start()
            }
            }
        }

        // The beacon animates only while it is visible.
        if (beaconLight != null && beaconLight!!.isVisible()) {
            beaconLight!!.tick(dt)
        }
    }

    override fun stop() {
        // Any stop clears a pending tap request and pause, so the car waits for a tap or the
        // car-ahead listener to move again.
        stopRequested = false
        pauseTimer = -1
        super.stop()
    }

    protected open fun applyCabinTint(dob: DisplayObject) {
        dob.setColorTransform(ambientTransform)
    }

    /** Its body colour: bodyColor, -1 for the art's own. */
    var color: Int
        get() = bodyColor
        set(value) {
            bodyColor = value
        }

    /** Whether its head lights shine: the "HeadLight" art at its front, shown or hidden. */
    var headlightsOn = false
        set(value) {
            field = value
            // The head light sprite is built once on first use. It is placed at half the length
            // divided by the scale, at the front in container units, and reused on later sets.
            val light = container.getChildByNameOrNull("head_light") ?: welriVex.actorsSpriteTree.buildSymbol("HeadLight").also {
                it.name = "head_light"
                it.x = getLength() / getScale() / 2
                it.y = -40f
                container.addChild(it)
            }
            light.setVisible(value)
        }

    fun setBeaconOn(beaconOn: Boolean) {
        // Repeated values are ignored.
        if (this.beaconOn == beaconOn) return
        this.beaconOn = beaconOn
        updateBeaconVisibility()
    }

    fun setPendingStop(location: RoadLocation?) {
        val landscapeView = landscapeView
        val s = landscapeView.getVectorScale()
        // The previous stop is cleared first. A new location is kept only if it lies beyond a
        // point 50 times the scale ahead of the car. Example: sign +1, x 200, scale 1, so the
        // point is 250; a stop at 240 gives d = -10 and is dropped. Null simply clears the stop.
        pendingStop = null
        pendingStopX = Float.NaN
        if (location == null) return
        val dir = getDirectionSign()
        val currentX = getScreenX() + 50 * s * dir
        val stopX = location.positionX
        val d = (stopX - currentX) * dir
        if (d > 0) {
            pendingStop = location
            pendingStopX = stopX
        }
    }

    protected fun applyBeaconTint() {
        val beaconLight = beaconLight ?: return
        // The beacon follows the ambient lighting.
        ColorUtil.copy(ambientTransform, beaconLight.lightTransform)
        beaconLight.updateLight()
    }

    protected fun updateBeaconVisibility() {
        val beaconLight = beaconLight ?: return
        beaconLight.setVisible(beaconOn)
        if (beaconOn) {
            applyBeaconTint()
        }
    }

    override fun doAdded() {
        super.doAdded()
        updateBeaconVisibility()
    }

    override fun doDispose() {
        // Detaches from the car ahead so that car does not keep calling this one's listener.
        val carAhead = carAhead
        if (carAhead != null) {
            val endCycle = carAhead.onStateChange
            endCycle?.remove(carAheadListener)
        }
        super.doDispose()
    }

    override fun doTap(e: InteractionEvent) {
        super.doTap(e)
        val state = getState()
        if (state == 0) {
            // A tap while moving only requests a stop. The state-1 branch below is not reached in
            // the same tap because the state stays 0 until the car halts.
            stopRequested = true
            pauseDuration = RandomUtils.randomFloat(pauseRange).toLong()
        }
        if (getState() == 1) {
            val carAhead = carAhead
            if (carAhead != null && carAhead.getState() == 1) {
                // A queued car stopped within minGap of a stopped car ahead ignores taps.
                if (computeGap(carAhead, this) <= minGap) return
            }
            start()
        }
    }
}
