/*
 * Adds its own states on top of Behavior: 1000 for a walking turn, 1002–1005 for idle animations,
 * and 7 for ending a move. setState2 and update handle these modes and pass every other mode below
 * 1000 to Behavior. Entering a state starts a non-looping animation and records the track's
 * remaining time as turnDuration. Each update then measures progress against that time, applies
 * force, and returns to state 3 once the animation entry completes. fillCommandQueue supplies a
 * fixed script of 16 (mode, argument) commands.
 */
package app.creature

import kotlin.random.Random
import math.Interpolator
import geom.Vector2
import math.MathUtils
import core.Platform
import yo.lib.mp.gl.skeleton.SkeletonCreature

class TurnTrackCreature(skelCreature: SkeletonCreature) : Behavior(skelCreature) {
    /**
     * Stays 0 in this class and is only used as the argument of command 4 queued in onEnter.
     */
    private var delay = 0
    private var turnDuration = 0f
    private var turnElapsed = 0f
    /**
     * Constant tuning values that the getters at the end of the class return.
     */
    private val baseScale = 1f
    private val walkScale = 1f
    private val idleScale = 1f
    private val walkingSpeed = 120f
    private val runningSpeed = 500f
    private val turnRate = 4f
    private val skinLazy = lazy { Random(Platform.randomSeed()) }

    companion object {}

    override fun setState2(mode: Int, cmdArg: Int) {
        if (mode < 1000 && mode != 7) {
            super.setState2(mode, cmdArg)
            return
        }
        // Mode is stored before the animation starts so that update routes later frames to the
        // branch for this state.
        this.mode = mode;
        this.cmdArg = cmdArg;
        // States from 1000 up and the stop (7) belong to this creature, lower ones to Behavior
        when (this.mode) {
            // Restores full alpha, which onEnter set to 0, then plays the turn clip for the
            // current move mode, such as walk/turn. Its remaining time, read right after starting,
            // becomes the full turn length.
            1000 -> {
                spine.setAlpha(1f)
                startWalk()
                playBaseAnimation("${moveMode}/turn", false)
                turnDuration = checkNotNull(currentEntry).trackRemainingTime
                turnElapsed = 0f
            }

            1002 -> playBaseAnimation("idle/head_down", false)
            1003 -> playBaseAnimation("idle/head_up", false)
            1004 -> playBaseAnimation("idle/kicks", false)
            1005 -> playBaseAnimation("idle/waving_mane", false)
            // Plays the end clip of the current move mode and records its length, which update
            // uses as the run deceleration's timeline.
            7 -> {
                playBaseAnimation("${moveMode}/end", false, true)
                turnDuration = checkNotNull(currentEntry).trackRemainingTime
                turnElapsed = 0f
            }
        }
    }

    /**
     * A fixed script that mixes Behavior's commands (1, 4, 6, 7, 8, 9) with this class's commands
     * (1000–1005), in pairs of (mode, argument).
     */
    override fun fillCommandQueue() {
        commandQueue.add(Pair(1, 0))
        commandQueue.add(Pair(7, 0))
        commandQueue.add(Pair(1002, 0))
        commandQueue.add(Pair(1003, 0))
        commandQueue.add(Pair(1004, 0))
        commandQueue.add(Pair(1005, 0))
        commandQueue.add(Pair(6, 0))
        commandQueue.add(Pair(1, 1))
        commandQueue.add(Pair(1000, 0))
        commandQueue.add(Pair(9, 0))
        commandQueue.add(Pair(6, 0))
        commandQueue.add(Pair(1, 0))
        commandQueue.add(Pair(7, 0))
        commandQueue.add(Pair(8, 0))
        commandQueue.add(Pair(6, 0))
        commandQueue.add(Pair(1000, 0))
    }

    /**
     * Shorter crossfades for the listed clip pairs, for example 0.2 from walk/default into
     * walk/turn; every other pair uses Behavior's value.
     */
    override fun getMixTime(cur: String, next: String): Float {
        if (cur == "walk/default" && next == "walk/turn") {
            return 0.2f
        }
        if (cur == "walk/default" && next == "walk/end") {
            return 0.1f
        }
        if (cur == "walk/default" && next == "idle/kicks") {
            return 0.2f
        }
        if (cur == "walk/default" && next == "idle/waving_mane") {
            return 0.2f
        }
        if (cur == "run/default" && next == "run/turn") {
            return 0.5f
        }
        return super.getMixTime(cur, next)
    }

    /**
     * Starts hidden at node 5: x becomes world X, y becomes world Z, and alpha is 0. Any queued
     * commands are replaced by a single command 4 carrying delay.
     */
    override fun onEnter() {
        directionFlip = false
        val target = sceneModel.getNode(5).position
        spine.state.clearTracks()
        spine.setAlpha(0f)
        actor.setWorldX(target.x)
        actor.setWorldZ(target.y)
        speed = walkSpeed
        commandQueue.clear()
        commandQueue.add(Pair(4, delay))
        super.onEnter()
        applyDirection()
    }

    override fun update(elapsedMs: Long) {
        if (mode < 1000 && mode != 7) {
            super.update(elapsedMs)
            return
        }
        // Converts milliseconds to seconds, so 16 ms gives 0.016.
        val seconds = 0.001f * elapsedMs
        when (mode) {
            7 -> when (moveMode) {
                "run" -> {
                    // Elapsed time is duration minus remaining time; with duration 1.0 and 0.4
                    // left, elapsed is 0.6. The creature keeps pushing at runSpeed until the
                    // interpolated phase reaches 0.7, then the target drops to 0. The factor is
                    // getTurnRate() while moving and 4 otherwise, and both equal 4 here.
                    turnElapsed = turnDuration - checkNotNull(currentEntry).trackRemainingTime
                    val elapsed = turnElapsed
                    val phase = Interpolator.instance.interpolate(elapsed / turnDuration)
                    val direction2 = if (facing == 2) 1f else -1f
                    val speed2 = if (phase < 0.7f) runSpeed else 0f
                    val isAccelerating = speed2 > 0f
                    val speedFactor = if (isAccelerating) getTurnRate() else 4f
                    applyForce(Vector2(speed2 * direction2, 0f), speedFactor, seconds)
                    val entry = currentEntry
                    if (entry != null && entry.isComplete()) {
                        setState(3)
                    }
                }

                else -> super.update(elapsedMs)
            }

            // Rotates the walking force by phase * 180 * direction, which gives 90 at phase 0.5
            // when facing 2, and adds a constant (0.8, 0.1) drift. On completion the facing is
            // flipped before returning to state 3.
            1000 -> {
                turnElapsed = turnDuration - checkNotNull(currentEntry).trackRemainingTime
                val direction = if (facing == 2) 1f else -1f
                val phase = Interpolator.instance.interpolate(turnElapsed / turnDuration)
                val turnDrift = Vector2(0.8f, 0.1f)
                val walkForce = Vector2(speed * direction, 0f)
                    .rotate(phase * 180 * direction)
                applyForce(walkForce + turnDrift, 4f, seconds)
                val entry = currentEntry
                if (entry != null && entry.isComplete()) {
                    facing = MathUtils.flipDirection(facing)
                    applyDirection()
                    setState(3)
                }
            }

            // Idle clips apply a zero force with factor 4 and hand back to state 3 when the clip
            // completes.
            1002,
            1003,
            1004,
            1005 -> {
                val direction = if (facing == 2) 1f else -1f
                val forceV = Vector2(direction * 0f, 0f)
                applyForce(forceV, 4f, seconds)
                val entry = currentEntry
                if (entry != null && entry.isComplete()) {
                    setState(3)
                }
            }
        }
    }

    /**
     * Tuning values exposed to Behavior; walkSpeed comes from walkingSpeed, runSpeed from
     * runningSpeed and the turn rate from turnRate.
     */
    override fun getMinSpeed(): Float =
        idleScale
    override fun getWalkSpeedBase(): Float =
        walkScale
    override fun getTurnRate(): Float =
        turnRate
    /**
     * Each of the three scale getters returns 1f from a constant field.
     */
    override fun getSpeedScale(): Float =
        this.baseScale
    override fun getRunSpeed(): Float =
        runningSpeed
    override fun getWalkSpeed(): Float =
        walkingSpeed
}
