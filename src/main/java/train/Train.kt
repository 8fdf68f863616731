/*
 * Runs a train actor on the landscape. Each tick it either counts down its halt timers or eases
 * its speed toward targetVx, moves along its direction and leaves once past the bounds. A tap
 * brakes it to a stop, or restarts it if it was already aiming for zero speed. Reaching a set
 * targetX halts it and starts a chain of wait, departure and door timers. Cars are laid end to end
 * in one container, and their total width is the train's length, used for the exit test and for
 * the wheel knock's pan and fade. Stage changes go out on onStateChange, and stopped changes on
 * stoppedChanged.
 */
package train

import core.Platform
import math.MathUtils as MathUtil
import welrivex.StateChangeEvent
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.abs
import kotlin.math.max

open class Train(
    landscapeView: LandscapeView,
    type: String
) : LandscapeActor(landscapeView, Container(), 0f) {
    val trainType: String = type
    /**
     * Set when a tap starts braking; when braking to zero ends, it arms departureTimer with
     * maxStopTime, so the train sets off again by itself.
     */
    private var tapStop = false
    private var lastKnockTime = 0L
    /**
     * Set by stopFor and cleared when doorTimer runs out, apart from the motion stage: it can be
     * true while the train still rolls, after a hard tap or near its target.
     */
    private var stopped = false
    private var trainLength = 0f
    val stoppedChanged = EventDispatcher<Boolean>()
    /**
     * NaN means no target; otherwise moveToTarget brakes so the train lands on this x.
     */
    private var targetX = Float.NaN
    /**
     * Each timer is -1 when idle and is counted down only in tick's halted branch, so a doorTimer
     * set while moving waits until the train halts.
     */
    private var departureTimer = -1L
    private var waitTimer = -1L
    private var doorTimer = -1L
    /**
     * Delay before a tap-stopped train departs again on its own.
     */
    private var maxStopTime = 60000L
    private var waitTime = 3000L
    private var startDelay = 2000L
    private var doorOpenTime = 4000L

    private val vans = ArrayList<TrainCar>()

    /** Its motion stage: 0 moving, 1 halted, 2 gone, 3 arrived at its target, 4 departing. */
    private var state = 1
    /** Tells each change of the stage, as a StateChangeEvent. */
    val onStateChange = EventDispatcher<ActorEvent>()
    /** The speed it keeps on its way and the speed it is heading for, in pixels a millisecond. */
    var cruiseSpeed = 0f
    /**
     * NaN leaves vx untouched in moveToTarget.
     */
    var targetVx = Float.NaN
    /** How fast its speed changes, in pixels a millisecond per millisecond. */
    var ax = 0f
    /**
     * The rate start() puts back after a tap has overwritten ax with a braking rate.
     */
    private var defaultAx = 0f
    /** How far past the view's edges it is still heard and kept. */
    private var span = 0f
    /**
     * Name, milliseconds still to wait, and pan fixed when the sound was queued.
     */
    private val pendingSounds = ArrayList<Triple<String, Long, Float>>()

    /** The display its cars are laid in. */
    val container: Container
        @JvmName("getTrainContainer") get() = content as Container


    val isMoving: Boolean
        get() = getState() == 0

    /**
     * Each car flips its parts tagged "mirror" to the new direction sign, so their art still reads
     * the right way inside the flipped container.
     */
    override fun setDirection(value: Int) {
            super.setDirection(value)
            for (van in vans) {
                van.updateMirror()
            }
        }

    init {
        // Acceleration, span and the tap and target thresholds below all scale with the
        // landscape's vector scale; the same value becomes the default that start() restores.
        ax = 0.0001f * landscapeVectorScale
        setDefaultAx(ax)
        interactive = true
        flipX = true
        setSpan(1500 * landscapeVectorScale)
    }

    /**
     * Called when the wait at a target runs out. waitTimer is cleared first so that tick's next
     * pass reaches the departure branch. The stop is held for 4000 ms, and the departure comes
     * after startDelay in stage 4.
     */
    private fun prepareDeparture() {
        waitTimer = -1
        stopFor(4000)
        departureTimer = startDelay
        setStage(4)
    }

    open fun start() {
        setStage(0)
        // ax is reset because a tap may have left a steeper braking rate in it.
        ax = getDefaultAx()
        targetVx = cruiseSpeed
    }

    /**
     * Overwrites doorOpenTime, so each call restarts the door countdown with its own length, even
     * when already stopped.
     */
    fun stopFor(time: Long) {
        doorOpenTime = time
        setStopped(true)
    }

    private fun setStopped(value: Boolean) {
        if (stopped != value) {
            stopped = value
            stoppedChanged.dispatch(value)
        }
        // The timer restarts on every true call, while stoppedChanged fires only on a real change.
        if (value) {
            doorTimer = doorOpenTime
        }
    }

    private fun playWheelKnock() {
        val par = checkNotNull(landscapeView.context.getSoundManager())
        // For direction 1, x is the left end and the cars extend right. For direction 2, x is the
        // right end. Any other value widens both ends.
        var left: Float
        var right: Float
        if (direction == 1) {
            left = x
        } else {
            left = x - trainLength
        }
        if (direction == 2) {
            right = x
        } else {
            right = x + trainLength
        }
        // Its ends on the view: the pan and the fade go by the view's edges.
        left = landscapeView.toViewX(left)
        right = landscapeView.toViewX(right)
        val width = landscapeView.getViewWidth()
        val d = width.toFloat()
        var pan: Float
        // Pan runs from -1 to 1 over the view width; a train past an edge is heard from that side
        // (the pan is kept within -1..1 when played).
        if (left > d / 2) {
            // Example with a view 1000 wide: left end at 750 gives p 0.75 and pan 0.5; right end
            // at 200 gives pan -0.6; a train across the middle gets 0.
            val p = left / d
            pan = p * 2 - 1
        } else if (right < width / 2) {
            val p = right / d
            pan = p * 2 - 1
        } else {
            pan = 0f
        }
        val div = 2f
        val max = 0.05f * landscapeView.vectorScale
        // Speed from 0 up to 0.05 per vector scale is mapped onto 0..1, then scaled by 0.1.
        val volume = MathUtil.map(vx, 0f, max, 0f, 1f) * 0.1f
        // rightVolume rises from 0 as the right end nears the view's left edge from half the
        // audible distance out. leftVolume then falls from it to 0 as the left end moves past the
        // right edge. Only leftVolume is played.
        val rightVolume = MathUtil.map(right, (0 - getAudibleDistance() / 2).toFloat(), 0f, 0f, volume)
        val leftVolume = MathUtil.map(left, d, d + getAudibleDistance() / div, rightVolume, 0f)
        par.playSound("train/wheel_knock.mp3", leftVolume, MathUtil.clamp(pan, -1f, 1f))
    }

    /**
     * Uses wall-clock time, not tick time. The first call only seeds the clock, and the timestamp
     * moves on even when the knock is skipped at zero speed.
     */
    private fun updateKnockSound() {
        val time = Platform.timeMillis()
        if (lastKnockTime == 0L) {
            lastKnockTime = time
        }
        if (time > lastKnockTime + 2000) {
            if (vx > 0) {
                playWheelKnock()
            }
            lastKnockTime = time
        }
    }

    open fun update() {
    }

    override fun doTap(e: InteractionEvent) {
        super.doTap(e)
        tapStop = false
        // Already braking to, or resting at, zero speed: the tap restarts the train instead and
        // holds a 4 s stop.
        if (targetVx == 0f) {
            start()
            stopFor(4000)
            return
        }
        // v²/(2·50·scale) is the steady deceleration that halts within 50·scale pixels, unless the
        // default rate is steeper. Example with scale 1 and vx 0.2: 0.04/50/2 = 0.0004, more than
        // 0.0001, so it stops in 50 px.
        ax = max(0.0001f * landscapeVectorScale, vx * vx / (50 * landscapeVectorScale) / 2)
        targetVx = 0f
        tapStop = true
        if (abs(vx / landscapeVectorScale) > 0.12) {
            stopFor(500)
        }
    }

    fun getState(): Int {
        return state
    }

    fun setStage(stage: Int) {
        changeState(stage)
        // Entering motion cancels any pending departure and tap flag, so a restart isn't followed
        // by a second start.
        if (stage == 0) {
            departureTimer = -1
            tapStop = false
        }
    }

    override fun tick(elapsed: Long) {
        super.tick(elapsed)
        // Delayed sounds count down in every stage, halted or moving.
        tickSounds(elapsed)
        if (getState() != 0) {
            // waitTimer takes priority; departureTimer only counts once the wait has handed over
            // to it.
            if (waitTimer != -1L) {
                waitTimer -= elapsed
                if (waitTimer < 0) {
                    waitTimer = -1
                    prepareDeparture()
                }
            } else if (departureTimer != -1L) {
                departureTimer -= elapsed
                if (departureTimer < 0) {
                    departureTimer = -1
                    start()
                }
            }
            if (doorTimer != -1L) {
                doorTimer -= elapsed
                if (doorTimer < 0) {
                    doorTimer = -1
                    setStopped(false)
                }
            }
            return
        }
        moveToTarget(elapsed)
        // At zero speed it neither moves nor can leave, and no knock is tried.
        if (vx == 0f) return
        moveByVelocity(elapsed)
        // Direction 1 leaves when its right end passes the left bound; direction 2 leaves when x -
        // trainLength passes the right bound.
        if (direction == 1 && x + trainLength < getLeftBound() || direction == 2 && x - trainLength > getRightBound()) {
            exited()
        }
        updateKnockSound()
    }

    private fun moveToTarget(elapsed: Long) {
        // A local copy, so the target's braking rate never persists into the field.
        var ax = this.ax
        if (!targetX.isNaN()) {
            val delta = (targetX - x) * directionSign
            if (delta > 0) {
                // vx²/(2·ax) is the stopping distance at the current rate. When the target is
                // nearer, the rate becomes vx²/(2·delta) and the aim is a crawl of 0.01·scale.
                // Example: vx 0.1, ax 0.0001 gives 50; with delta 40, ax becomes 0.000125.
                if (delta < vx * vx / ax / 2) {
                    ax = vx * vx / delta / 2
                    targetVx = 10f * landscapeVectorScale / 1000
                    if (!stopped) {
                        stopFor(500)
                    }
                }
            } else {
                // At or past the target: it snaps there and waits waitTime in stage 3.
                this.x = targetX
                vx = 0f
                targetVx = 0f
                targetX = Float.NaN
                setStage(3)
                waitTimer = waitTime
            }
        }
        if (!targetVx.isNaN()) {
            if (vx != targetVx) {
                if (!(vx < targetVx)) ax = -ax
                val vxDelta = ax * elapsed
                // Steps only when the gap left after the step still has the sign of ax; otherwise
                // it snaps to targetVx. Example: vx 0.1 toward 0, ax -0.0001, 16 ms gives vx
                // 0.0984.
                if ((ax > 0) == (targetVx - (vx + vxDelta) > 0)) {
                    vx += vxDelta
                } else {
                    vx = targetVx
                    // Only a zero target marks stage 1; reaching the crawl speed keeps it moving.
                    if (targetVx == 0f) {
                        setStage(1)
                        if (tapStop) {
                            tapStop = false
                            departureTimer = maxStopTime
                        }
                    }
                }
            }
        }
    }

    fun addVan(newVan: TrainCar) {
        // Offset is the sum of the existing cars' widths read now, so cars sit end to end from x
        // 0, and later width changes don't move them.
        var offset = 0f
        for (van in vans) {
            offset += van.getWidth()
        }
        newVan.x = offset
        newVan.mirrorOnAdd()
        container.addChild(newVan)
        vans.add(newVan)
        trainLength = offset + newVan.getWidth()
    }

    private fun moveByVelocity(elapsed: Long) {
        x += vx * elapsed * directionSign
    }

    fun isStopped(): Boolean {
        return stopped
    }

    fun setTargetX(value: Float) {
        targetX = value
    }

    fun setWaitTime(value: Long) {
        waitTime = value
    }

    fun setStartDelay(value: Long) {
        startDelay = value
    }

    private fun changeState(value: Int) {
        val previous = state
        // The same stage again dispatches nothing.
        if (previous == value) return
        state = value
        onStateChange.dispatch(StateChangeEvent(this, value, previous))
    }

    /** It has gone past the view: stage 2, then it leaves as any actor does. */
    override fun exited() {
        setStage(2)
        super.exited()
    }

    fun getDefaultAx(): Float = defaultAx

    fun setDefaultAx(value: Float) {
        defaultAx = value
    }

    fun getSpan(): Float = span

    fun setSpan(value: Float) {
        span = value
    }

    fun getLeftBound(): Float = -span

    fun getRightBound(): Float = landscapeView.getViewWidth() + span

    fun getAudibleDistance(): Float = span

    /** Its art faces left: it is mirrored while it heads right, and its cars keep their places. */
    override fun updatePosition() {
        content.scaleX = if (getDirection() == DIRECTION_RIGHT) -1f else 1f
    }

    /** Plays the sound from where it is on the screen when asked, after the delay in seconds. */
    fun playSound(name: String, delay: Float = 0f) {
        val manager = landscapeView.context.getSoundManager() ?: return
        // The pan is taken when asked, so a delayed sound plays from where the train was then.
        val pan = landscapeView.toPan(landscapeView.toViewX(screenX))
        if (delay > 0f) {
            pendingSounds.add(Triple(name, (delay * 1000).toLong(), pan))
            return
        }
        manager.playSound(name, 1f, pan)
    }

    private fun tickSounds(elapsed: Long) {
        if (pendingSounds.isEmpty()) return
        // Due sounds are picked before the countdown. Example: 10 ms left with a 16 ms tick plays
        // now and is dropped; 300 ms left becomes 284.
        val due = pendingSounds.filter { it.second <= elapsed }
        pendingSounds.replaceAll { Triple(it.first, it.second - elapsed, it.third) }
        pendingSounds.removeAll { it.second <= 0L }
        for (sound in due) landscapeView.context.getSoundManager()?.playSound(sound.first, 1f, sound.third)
    }
}
