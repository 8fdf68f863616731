/*
 * Drives a skeleton creature through scripted entrance runs, idle routines and stick play by
 * feeding integer commands into the base behaviour's command queue. onEnter resets the skeleton,
 * attaches the stick and queues an opening chosen by variant. setState2 sets up each command's
 * animation, speed and position, and update advances the active mode every frame until its clip or
 * motion finishes, then calls setState2(3). Public planners such as queueReturn, planHeadStick and
 * planRandomJump rewrite the queue from outside. The playBaseAnimation override layers tail and
 * head clips on tracks 0 and 1 whenever the base clip changes.
 */
package app.creature

import core.Logger
import core.Platform
import core.toFacing
import core.toSign
import math.Interpolator
import geom.Vector2
import geom.Vector3
import random.RandomSource
import util.WeightedList
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.skeleton.SkeletonCreature
import kotlin.math.pow
import kotlin.random.Random

/**
 * Commands 1000 and above are handled here and all lower codes go to the base behaviour; variant
 * picks one of five opening scripts (0–4) in onEnter.
 */
class StickEntranceController(skelCreature: SkeletonCreature, variant: Int) : Behavior(skelCreature) {
    val variant: Int
    /**
     * Set only by variant 4 in onEnter; it switches stepIndices to the second table and changes
     * how fillCommandQueue ends its walk.
     */
    private var mirrored = false
    /**
     * Used only as the argument of the command 4 that onEnter queues first.
     */
    var currentState = 0
    /**
     * Set by queueHeadTurn and queueReturn and cleared only by cancelPending; while true,
     * playBaseAnimation picks the happy tail and a shorter list of head clips.
     */
    var pending = false
        private set
    /**
     * Armed by command 1007 and cleared once the jump passes half its length; every setState2 call
     * with a code of 1000 or more also resets it.
     */
    private var jumpPending = false
    /**
     * Raised only by command 1025 and lowered again by queueHeadTurn and queueReturn.
     */
    var stopRequested = false
        private set
    /**
     * Kept in step with the stick slot's colour transform by setStickVisible; planHeadStick does
     * nothing while it is false.
     */
    private var stickVisible = false
    /**
     * Dispatched once per jump, when jump/default reaches half its length, in the same frame that
     * the stick is shown.
     */
    var jumpEvent = EventDispatcher<Event>()
        private set
    private val random = RandomSource(1)
    /**
     * Total of trackRemainingTime over the clips queued by playScriptTrack; the scripted legs
     * divide by it to turn runTime into progress.
     */
    private var elapsedTime = 0f
    /**
     * Seconds accumulated by update in modes 1003, 1004 and 1021, reset to zero whenever a
     * scripted leg starts.
     */
    private var runTime = 0f
    /**
     * Isometric start of the curved leg that 1004 and 1021 interpolate from.
     */
    private var startPos = Vector2(0f)
    /**
     * Points that the entrance runs of modes 1002 and 1020 steer toward, also converted with
     * toIsometric to size the initial velocity.
     */
    private val leftTarget = Vector2(-261f, 410f)
    private val rightTarget = Vector2(154f, 410f)
    override fun getSpeedScale(): Float = 1f
    override fun getWalkSpeedBase(): Float = 1f
    override fun getMinSpeed(): Float = 1f
    override fun getTurnRate(): Float = 2f
    /**
     * Also the speed that getMoveSpeed returns for run/end and the base of the sniffing and
     * shakes_off speeds.
     */
    override fun getWalkSpeed(): Float = 100f
    override fun getRunSpeed(): Float = 220f

    /**
     * Returns a speed based on the clip on track 0. Entrance clips move at 40 and sniffing at 80.
     * shakes_off stays at 0 until 82% of the clip and then jumps to 100. turn_walking_start falls
     * linearly from 40, for example to 30 at a quarter of the clip. Any other clip uses the base
     * value.
     */
    override fun getMoveSpeed(): Float {
        val track = spine.state.getCurrent(0)
        return when (track?.animationName) {
            "entrance_script/start_run", "entrance_script/end_run", "entrance_script/run", "entrance_script/walking" -> 40f
            "run/end" -> walkSpeed
            "idle/shakes_off" -> {
                // trackTime over the total length gives progress from 0 to 1; the null assertion
                // holds because a null track would have no animation name to match this branch.
                val frac = track!!.trackTime / (track.trackTime + track.trackRemainingTime)
                if (frac > 0.82f) walkSpeed else 0f
            }
            "idle/sniffing" -> walkSpeed * 0.8f
            "entrance_script/turn_walking_start" -> {
                val frac = track!!.trackTime / (track.trackTime + track.trackRemainingTime)
                40f * (1f - frac)
            }
            else -> super.getMoveSpeed()
        }
    }

    init {
        this.variant = variant
    }

    /**
     * Queues a non-looping clip and adds its remaining time to elapsedTime, so a chain of calls
     * sums the length of the whole script. checkNotNull throws if the base returns no entry.
     */
    private fun playScriptTrack(name: String): SpineTrackEntry {
        val entry = checkNotNull(playBaseAnimation(name, false, true))
        elapsedTime += entry.trackRemainingTime
        return entry
    }

    /**
     * Scene point indices that the stick walk moves between; position in the array, not the point
     * number, is what planStep orders by.
     */
    private val stepIndices: Array<Int>
        get() = if (mirrored) arrayOf<Int>(15, 11, 29, 30, 31) else arrayOf<Int>(5, 0, 23, 1, 21)

    /**
     * Picks another position in stepIndices. Direction 2 forces a higher position and direction 1
     * a lower one, unless current is already at that end, in which case any other position is
     * allowed. For example, current 4 with direction 2 can land on 1, which gives newDir 1 and
     * queues a turn. The loops end because the table has five entries.
     */
    private fun planStep(current: Int, direction: Int, rnd: kotlin.random.Random): Pair<Int, Int> {
        var next: Int
        if (direction == 2 && current < stepIndices.size - 1) {
            next = current
            while (next <= current) next = rnd.nextInt(stepIndices.size)
        } else if (direction == 1 && current > 0) {
            next = current
            while (next >= current) next = rnd.nextInt(stepIndices.size)
        } else {
            next = current
            while (next == current) next = rnd.nextInt(stepIndices.size)
        }
        val newDir = if (next > current) 2 else 1
        // Queues a turn only when the direction changes, with the argument in the same encoding
        // that command 1000 compares against facing.
        if (newDir != direction) commandQueue.add(Pair(1000, (newDir.toSign() + 1) / 2))
        // Weighted table that is built but not consulted
        WeightedList(arrayOf(
            Pair(2f, 0), Pair(1f, 1), Pair(1.5f, 2),
            Pair(0.75f, 3), Pair(0.5f, 4), Pair(0.5f, 5),
            Pair(1f, 6), Pair(1f, 7), Pair(1.5f, 8)
        ))
        // Each step queues sit start, command 4 with 100–2999, lie down, command 4 with
        // 5000–14999, and finally a move to the chosen scene point; nextInt excludes its upper
        // bound.
        commandQueue.add(Pair(1009, 0))
        commandQueue.add(Pair(4, rnd.nextInt(100, 3000)))
        commandQueue.add(Pair(1018, 0))
        commandQueue.add(Pair(4, rnd.nextInt(5000, 15000)))
        commandQueue.add(Pair(1029, stepIndices[next]))
        return Pair(next, newDir)
    }

    /**
     * Codes of 1000 and above are stored in mode and cmdArg before the per-command setup runs, so
     * update can read them on the next frame.
     */
    override fun setState2(cmd: Int, arg: Int) {
        if (debug) Logger.info("===" + actor.name + ".setState(" + getCommandName(cmd) + ", " + arg + ")")
        // Commands below 1000 are handled by the base behaviour
        if (cmd < 1000) {
            super.setState2(cmd, arg)
            return
        }
        mode = cmd
        cmdArg = arg
        jumpPending = false
        when (mode) {
            1000 -> {
                // If the requested side already matches facing, no turn is played and control
                // passes straight to setState2(3).
                if (arg == (facing.toSign() + 1) / 2) {
                    setState2(3)
                    return
                }
                spine.alpha = 1f
                setStickVisible(false)
                playBaseAnimation(moveMode + "/turn", false)
            }
            1002 -> {
                // Places the actor at scene point 10 facing 2, then queues the run, walk and turn
                // clips back to back so elapsedTime holds their combined length.
                val point = sceneModel.getPoint(10).position
                actor.worldX = point.x
                actor.worldZ = point.y
                facing = 2
                applyDirection()
                moveMode = "run"
                speed = runSpeed
                spine.alpha = 1f
                elapsedTime = 0f
                runTime = 0f
                playScriptTrack("entrance_script/start_run")
                repeat(4) { playScriptTrack("entrance_script/run") }
                playScriptTrack("entrance_script/end_run")
                repeat(8) { playScriptTrack("entrance_script/walking") }
                playScriptTrack("entrance_script/turn_walking_start")
                startPos = toIsometric(sceneModel.getPoint(10).position)
                val target = toIsometric(leftTarget)
                // Velocity is the isometric displacement divided by the script's real duration.
                // For example, 10 s of clips at timeScale 2 play in 5 s, so the actor covers the
                // distance in 5 s.
                velocity.assign((target - startPos) / (elapsedTime / timeScale))
            }
            1003 -> {
                elapsedTime = 0f
                runTime = 0f
                // Only measures the clip's length; update ends the command when runTime reaches
                // it.
                playScriptTrack("entrance_script/turn_walking_passive_movement")
            }
            1004 -> {
                elapsedTime = 0f
                runTime = 0f
                // Starts the curved leg toward scene point 0 from wherever the entrance run left
                // the actor.
                startPos = toIsometric(Vector2(actor.worldX, actor.worldZ))
                playScriptTrack("entrance_script/turn_walking_end")
                playScriptTrack("entrance_script/turn_start_run_profile")
            }
            1005 -> {
                playBaseAnimation("run/end", false, true)
                moveMode = "walk"
                speed = walkSpeed
            }
            1006 -> {
                spine.alpha = 1f
                moveMode = "run"
                speed = runSpeed
                playBaseAnimation("run/start", false, false)
            }
            1007 -> {
                // The clip runs at 1.1 times speed; cmdArg becomes the horizontal speed that
                // update pushes toward during the jump.
                playBaseAnimation("jump/default", false, true)?.timeScale = 1.1f
                jumpPending = true
            }
            1008 -> playBaseAnimation("idle/peeing", false, true)
            1009 -> playBaseAnimation("idle/seat_start", false, true)
            1010 -> playBaseAnimation("idle/scratching_behind_the_ear", false, true)
            1011 -> {
                // Clears velocity before the idle clip starts, so any momentum from the previous
                // command is dropped.
                velocity = Vector3(0f)
                playBaseAnimation("idle/getting_up", false, true)
            }
            1014 -> {
                velocity = Vector3(0f)
                playBaseAnimation("idle/be_friends", false, true)
            }
            1015 -> playBaseAnimation("idle/digs", false, true)
            1016 -> playBaseAnimation("idle/digs_active", false, true)
            1017 -> {
                velocity = Vector3(0f)
                playBaseAnimation("idle/howls", false, true)
            }
            1018 -> {
                velocity = Vector3(0f)
                playBaseAnimation("idle/lie_down", false, true)
            }
            1019 -> playBaseAnimation("idle/walking_on_hind_legs", false, true)
            1020 -> {
                // Mirror of 1002: starts 150 units left of scene point 11 facing 1, runs one loop
                // longer and heads for rightTarget.
                val pos = sceneModel.getPoint(11).position - Vector2(150f, 0f)
                actor.worldX = pos.x
                actor.worldZ = pos.y
                facing = 1
                applyDirection()
                moveMode = "run"
                speed = runSpeed
                spine.alpha = 1f
                elapsedTime = 0f
                runTime = 0f
                playScriptTrack("entrance_script/start_run")
                repeat(5) { playScriptTrack("entrance_script/run") }
                playScriptTrack("entrance_script/end_run")
                repeat(8) { playScriptTrack("entrance_script/walking") }
                playScriptTrack("entrance_script/turn_walking_start")
                startPos = toIsometric(pos)
                val target = toIsometric(rightTarget)
                velocity.assign((target - startPos) / (elapsedTime / timeScale))
            }
            1021 -> {
                elapsedTime = 0f
                runTime = 0f
                startPos = toIsometric(Vector2(actor.worldX, actor.worldZ))
                playScriptTrack("entrance_script/turn_walking_end")
                playScriptTrack("entrance_script/turn_start_run_profile")
            }
            1022 -> playBaseAnimation("idle/barks", false, true)
            1023 -> playBaseAnimation("idle/shakes_off", false, true)
            1024 -> playBaseAnimation("idle/sniffing", false, true)
            // Sets the flag only and plays nothing.
            1025 -> stopRequested = true
            1026 -> playBaseAnimation("walk/costs", true, false)
            1027 -> {
                // Calls the base method directly, which skips this class's tail and head layering,
                // and then forces the head_stick clip onto track 1.
                super.playBaseAnimation("walk/costs", true, false)
                playTrackAnimation(1, "idle/head_stick_down", true, false)
            }
            1028 -> {
                // Same early exit as 1000; otherwise it hides the stick and plays the combined
                // walk, run and turn clip at run speed.
                if (arg == (facing.toSign() + 1) / 2) {
                    setState2(3)
                    return
                }
                setStickVisible(false)
                moveMode = "run"
                speed = runSpeed
                playBaseAnimation("walk/turn_walk_run_walk", false)
            }
            1029 -> {
                // Runs base command 1 with the scene point argument, then sets mode back to 1029
                // so that update steers with its own 1029 branch.
                super.setState2(1, arg)
                mode = 1029
            }
        }
    }

    /**
     * Builds a random stick walk from Platform.seed, so the same seed gives the same walk. It
     * queues 1005, then 5 to 9 planStep rounds that start at position 1 heading in direction 2.
     * The ending depends on mirrored, the final direction and the final position, and command 5
     * always comes last.
     */
    override fun fillCommandQueue() {
        val rnd = Random(Platform.seed)
        val indices = stepIndices
        commandQueue.add(Pair(1005, 0))
        val stepCount = rnd.nextInt(5, 10)
        var step = 1
        var dir = 2
        repeat(stepCount) {
            val planned = planStep(step, dir, rnd)
            step = planned.first
            dir = planned.second
        }
        if (mirrored) {
            if (dir == 1) commandQueue.add(Pair(1000, 1))
            commandQueue.add(Pair(1006, 0))
            // The mirrored walk always leaves toward scene point 32 after an optional turn.
            commandQueue.add(Pair(1, 32))
        } else {
            commandQueue.add(Pair(1006, 0))
            if (dir == 2) {
                // If the walk ends heading in direction 2 but short of the last position, it first
                // moves to the last step point before leaving to point 22; heading the other way
                // it uses the first point and then 24.
                if (step < 4) commandQueue.add(Pair(1, indices[4]))
                commandQueue.add(Pair(1, 22))
            } else {
                if (step > 0) commandQueue.add(Pair(1, indices[0]))
                commandQueue.add(Pair(1, 24))
            }
        }
        commandQueue.add(Pair(5, 0))
    }

    /**
     * The first matching row wins, so specific pairs must stay above general ones; for example
     * idle/seat to jump mixes over 0.5 s, not the 0.3 s that other idle clips use.
     */
    override fun getMixTime(cur: String, next: String): Float = when {
        cur == "walk/costs" && next.startsWith("walk/turn") -> 0.3f
        cur == "walk/default" && next.startsWith("walk/turn") -> 0f
        cur == "run/default" && next == "run/turn" -> 0.1f
        cur == "walk/default" && next.startsWith("walk/costs") -> 0.3f
        cur == "walk/costs" && next.startsWith("walk/default") -> 0.6f
        cur == "idle/sniffing" && next == "walk/default" -> 0.1f
        cur == "idle/seat" && next == "jump/default" -> 0.5f
        cur.startsWith("idle/") && next == "jump/default" -> 0.3f
        cur.startsWith("idle/") && next == "run/start" -> 0.3f
        cur.startsWith("idle/") && next == "walk/default" -> 0.7f
        cur == "jump/default" && next == "run/end" -> 0.2f
        // head_stick is matched before the broader head_ prefix so that it cuts in at once instead
        // of blending over 0.5 s.
        next.startsWith("idle/head_stick") -> 0f
        next.startsWith("idle/tail_") || next.startsWith("idle/head_") -> 0.5f
        else -> 0f
    }

    /**
     * Does nothing unless pending; otherwise it hides the stick, drops every queued command and
     * hands over to setState2(3).
     */
    fun cancelPending() {
        if (!pending) return
        pending = false
        setStickVisible(false)
        commandQueue.clear()
        setState2(3)
    }

    /**
     * Replaces the queue with command 4, a jump and run/end. With t = 0.25 the first argument is
     * 1550 and the jump speed is 200 + (-25) = 175, so the speed falls from 200 toward 101 as t
     * grows.
     */
    fun planRandomJump() {
        val t = Random.nextFloat()
        commandQueue.clear()
        commandQueue.add(Pair(4, 1500 + (200 * t).toInt()))
        commandQueue.add(Pair(1007, 200 + (-100 * t).toInt()))
        commandQueue.add(Pair(1005, 0))
        setState2(3)
    }

    /**
     * Appends a single 1029 move after whatever is already queued and does not start it, unlike
     * queueReturn.
     */
    fun queueHeadTurn(curCmd: Int, localToGlobal: Int) {
        pending = true
        stopRequested = false
        commandQueue.add(Pair(1029, localToGlobal))
    }

    /**
     * Clears the queue and queues a run, a 1029 move whose argument update reads as a scene point
     * index, a turn to 1, stop, sit and 1025, then starts processing at once.
     */
    fun queueReturn(screenX: Int) {
        pending = true
        stopRequested = false
        commandQueue.clear()
        commandQueue.add(Pair(1006, 0))
        commandQueue.add(Pair(1029, screenX))
        commandQueue.add(Pair(1000, 1))
        commandQueue.add(Pair(1005, 0))
        commandQueue.add(Pair(1009, 0))
        commandQueue.add(Pair(1025, 0))
        setState2(3)
    }

    /**
     * Only acts while the stick is shown: it walks with the stick, then on a coin flip either
     * moves to absY's point, turns and runs, or does the combined turn; both paths end by moving
     * to absX's point and sitting.
     */
    fun planHeadStick(absX: Int, absY: Int) {
        if (stickVisible) {
            commandQueue.clear()
            commandQueue.add(Pair(1026, 0))
            commandQueue.add(Pair(1027, 0))
            if (random.nextBoolean()) {
                commandQueue.add(Pair(1029, absY))
                commandQueue.add(Pair(1000, 0))
                commandQueue.add(Pair(1006, 0))
            } else {
                commandQueue.add(Pair(1028, 0))
            }
            commandQueue.add(Pair(1029, absX))
            commandQueue.add(Pair(1000, 1))
            commandQueue.add(Pair(1005, 0))
            commandQueue.add(Pair(1009, 0))
            commandQueue.add(Pair(1025, 0))
            setState2(3)
        }
    }

    /**
     * Resets tracks, skin and pose and sets alpha to 0, so the actor stays hidden until a command
     * sets alpha back to 1. The queue is rebuilt for the chosen variant before super.onEnter runs.
     */
    override fun onEnter() {
        directionFlip = false
        spine.state.clearTracks()
        spine.skeleton.setSkin("")
        spine.skeleton.setToSetupPose()
        spine.alpha = 0f
        // The stick attachment scale is divided by actor.scale, so its drawn size stays the same
        // when the actor is scaled.
        attachActor("Stick/stick", "Stick/stick", 0.3f / actor.scale, -20f, 0f, 0f, 0f, 0f, 0f, "stick")
        commandQueue.clear()
        commandQueue.add(Pair(4, currentState))
        when (variant) {
            0 -> {
                commandQueue.add(Pair(1002, 0))
                commandQueue.add(Pair(1003, 0))
                commandQueue.add(Pair(1004, 0))
            }
            1 -> {
                commandQueue.add(Pair(1020, 0))
                commandQueue.add(Pair(1003, 0))
                commandQueue.add(Pair(1021, 0))
                commandQueue.add(Pair(1029, 5))
                commandQueue.add(Pair(1000, 1))
            }
            2 -> {
                // Places the actor at the stage's right edge converted to local coordinates, 100
                // units further out, and never left of scene point 0.
                val screenPos = PixiPoint(landscapeView.requireStage().stageWidth, 0f)
                val leftEdge = sceneModel.getPoint(0).position
                val rightEdge = sceneModel.getPoint(24).position
                actor.worldZ = rightEdge.y
                actor.screenX = this.container.globalToLocal(screenPos, screenPos).x
                actor.worldX = actor.worldX + 100f
                actor.worldX = Math.max(actor.worldX, leftEdge.x)
                facing = 1
                applyDirection()
                moveMode = "run"
                speed = runSpeed
                commandQueue.add(Pair(1029, 5))
                commandQueue.add(Pair(1000, 1))
            }
            3 -> {
                // Starts at the left stage edge pushed 100 units further left, capped at scene
                // point 1's x, walks to the last step point, turns, and then walks to the first
                // step point.
                val screenPos = PixiPoint(0f, 0f)
                val leftEdge = sceneModel.getPoint(1).position
                val rightEdge = sceneModel.getPoint(24).position
                actor.worldZ = rightEdge.y
                actor.screenX = this.container.globalToLocal(screenPos, screenPos).x
                actor.worldX = actor.worldX - 100f
                actor.worldX = Math.min(actor.worldX, leftEdge.x)
                facing = 2
                applyDirection()
                moveMode = "run"
                speed = runSpeed
                commandQueue.add(Pair(1029, stepIndices.last()))
                commandQueue.add(Pair(1000, 0))
                commandQueue.add(Pair(1029, stepIndices.first()))
                commandQueue.add(Pair(1000, 1))
            }
            4 -> {
                // mirrored is set before stepIndices is read, so this branch uses the second
                // table, for example scene points 11 and 31 for the edges.
                mirrored = true
                val screenPos = PixiPoint(landscapeView.requireStage().stageWidth, 0f)
                val leftEdge = sceneModel.getPoint(stepIndices[1]).position
                val rightEdge = sceneModel.getPoint(stepIndices[4]).position
                actor.worldZ = rightEdge.y
                actor.screenX = this.container.globalToLocal(screenPos, screenPos).x
                actor.worldX = actor.worldX + 100f
                actor.worldX = Math.max(actor.worldX, leftEdge.x)
                facing = 1
                applyDirection()
                moveMode = "run"
                speed = runSpeed
                commandQueue.add(Pair(1029, stepIndices[0]))
                commandQueue.add(Pair(1000, 1))
            }
        }
        super.onEnter()
    }

    /**
     * Writes the fourth value of the slot colour transform as 1 or 0, so the stick is drawn or
     * hidden without detaching it.
     */
    fun setStickVisible(visible: Boolean) {
        stickVisible = visible
        this.spine.setSlotColorTransform("Stick/stick", floatArrayOf(1f, 1f, 1f, if (visible) 1f else 0f, 0f, 0f, 0f, 0f))
    }

    /**
     * super.update runs first; delta is in milliseconds and dt in seconds.
     */
    override fun update(delta: Long) {
        super.update(delta)
        val dt = delta * 0.001f
        when (mode) {
            1000, 1028 -> {
                val track = currentEntry
                if (track != null && track.isComplete) {
                    // After the turn clip, facing is normalized with toFacing and the actor is
                    // given a quarter of speed in the new direction before the queue resumes.
                    facing = facing.toFacing()
                    velocity = Vector3(speed * 0.25f * facing.toSign(), 0f, 0f)
                    applyDirection()
                    setState2(3)
                    return
                }
                return
            }
            1002 -> {
                val frac = Interpolator.ease(runTime * timeScale / elapsedTime)
                // Each frame moves a fixed getMoveSpeed step along the unit vector toward the
                // target, until currentEntry reports its clip complete.
                val rel = leftTarget - relativePos
                rel.length = 1f
                val delta3 = rel * (dt * getMoveSpeed())
                actor.worldX = actor.worldX + delta3.x
                actor.worldZ = actor.worldZ + delta3.y
                val track = currentEntry
                if (track != null && track.isComplete) {
                    setState2(3)
                    return
                }
                return
            }
            1003 -> {
                runTime += dt
                // Progress is runTime scaled by timeScale over the script length, eased; the
                // command ends once it reaches 1.
                val frac = Interpolator.ease(runTime * timeScale / elapsedTime)
                if (frac >= 1f) {
                    setState2(3)
                    return
                }
                return
            }
            1004 -> {
                runTime += dt
                val frac = Interpolator.ease(runTime * timeScale / elapsedTime)
                // x follows frac^1.9 and y follows frac², which bends the path: at frac 0.5 the
                // actor has covered about 0.27 of the x distance and 0.25 of the y distance.
                val target = toIsometric(sceneModel.getPoint(0).position)
                val pos = Vector2(
                    startPos.x + (target.x - startPos.x) * frac.pow(1.9f),
                    startPos.y + (target.y - startPos.y) * (frac * frac))
                val screenPos = fromIsometric(pos).toPoint()
                actor.worldX = screenPos.x
                actor.worldZ = screenPos.y
                // facing and velocity are set after setState2(3), so the actor leaves the curve
                // moving at 140 toward facing 2.
                if (frac >= 1f) {
                    setState2(3)
                    facing = 2
                    velocity = Vector3(140f, 0f, 0f)
                    return
                }
                return
            }
            1005, 1019 -> {
                val dir = if (facing != 2) -1f else 1f
                // Pushes toward speed with rate 4 here and with rate 2 in 1006, so the walk-down
                // reaches its speed faster than the run start.
                applyForce(Vector2(speed * dir, 0f), 4f, dt)
                val track = currentEntry
                if (track != null && track.isComplete) {
                    setState2(3)
                    return
                }
                return
            }
            1006 -> {
                val dir = if (facing != 2) -1f else 1f
                applyForce(Vector2(speed * dir, 0f), 2f, dt)
                val track = currentEntry
                if (track != null && track.isComplete) {
                    setState2(3)
                    return
                }
                return
            }
            1007 -> {
                val dir = if (facing != 2) -1f else 1f
                // cmdArg, set by 1007's argument, is the horizontal speed pushed toward during the
                // jump.
                applyForce(Vector2(cmdArg * dir, 0f), 2f, dt)
                val track = currentEntry
                if (track != null && track.isComplete) {
                    setState2(3)
                }
                val cur = spine.state.getCurrent(0)
                // jumpPending makes the event fire only once per jump; past the midpoint the stick
                // becomes visible.
                if (cur?.animationName == "jump/default" && jumpPending) {
                    val frac = cur.trackTime / (cur.trackTime + cur.trackRemainingTime)
                    if (frac >= 0.5f) {
                        jumpEvent.dispatch()
                        jumpPending = false
                        setStickVisible(true)
                        return
                    }
                    return
                }
                return
            }
            1008, 1009, 1010, 1011, 1014, 1015, 1016, 1017, 1018, 1022, 1023, 1024, 1026 -> {
                val dir = if (facing != 2) -1f else 1f
                val spd = getMoveSpeed()
                // While the clip gives zero speed the dog brakes harder (4) than it accelerates
                // (getTurnRate()).
                val accel = if (spd > 0f) getTurnRate() else 4f
                applyForce(Vector2(spd * dir, 0f), accel, dt)
                val track = currentEntry
                if (track != null && track.isComplete) {
                    setState2(3)
                    return
                }
                return
            }
            1020 -> {
                val frac = Interpolator.ease(runTime * timeScale / elapsedTime)
                val rel = rightTarget - relativePos
                rel.length = 1f
                val delta3 = rel * (dt * getMoveSpeed())
                actor.worldX = actor.worldX + delta3.x
                actor.worldZ = actor.worldZ + delta3.y
                val track = currentEntry
                if (track != null && track.isComplete) {
                    setState2(3)
                    return
                }
                return
            }
            1021 -> {
                runTime += dt
                val frac = Interpolator.ease(runTime * timeScale / elapsedTime)
                val target = toIsometric(sceneModel.getPoint(23).position)
                val pos = Vector2(
                    startPos.x + (target.x - startPos.x) * frac.pow(1.9f),
                    startPos.y + (target.y - startPos.y) * (frac * frac))
                val screenPos = fromIsometric(pos).toPoint()
                actor.worldX = screenPos.x
                actor.worldZ = screenPos.y
                if (frac >= 1f) {
                    setState2(3)
                    facing = 1
                    velocity = Vector3(-140f, 0f, 0f)
                    return
                }
                return
            }
            1027 -> {
                val dirSign = if (facing != 2) -1f else 1f
                val spd = getMoveSpeed()
                val accel = if (spd > 0f) getTurnRate() else 4f
                applyForce(Vector2(spd * dirSign, 0f), accel, dt)
                // Ends when the head_stick clip on track 1 finishes, not the base clip, and hides
                // the stick at that point.
                val stickTrack = trackEntries[1]
                if (stickTrack != null && stickTrack.isComplete) {
                    setStickVisible(false)
                    setState2(3)
                    return
                }
                return
            }
            1029 -> {
                val neck = relativePos
                val targetPoint = sceneModel.getPoint(currentCmd.second).position + targetOffset
                val vecToTarget = targetPoint - relPos
                // Projects (neck − relPos) onto the vector to the target as a fraction of that
                // vector's length; the move counts as done at 1 or more, or when the vector is
                // near zero.
                val dot = vecToTarget.dot(neck - relPos) / vecToTarget.dot(vecToTarget)
                val headAnim = trackAnims[1]
                // While head clips 1, 3, 4 or 5 are still playing on track 1, a finished move is
                // held: the clip is sped up threefold and movement is limited to the horizontal
                // part of the vector to the target.
                val sticksOut = arrayOf("idle/head_1", "idle/head_3", "idle/head_4", "idle/head_5")
                    .contains(headAnim) && trackEntries[1]?.isComplete == false
                val done = dot >= 1f || vecToTarget.length < 1.0E-6f
                if (done && !sticksOut) {
                    onCommandEnd(currentCmd.second)
                    setState2(3)
                    return
                }
                val target = if (done && sticksOut) {
                    trackEntries[1]?.timeScale = 3f
                    vecToTarget.projectOnto(Vector2(1f, 0f)).normalize()
                } else {
                    (targetPoint - neck).normalize()
                }
                val v = target * getMoveSpeed()
                // The 2D direction is mapped to x and z of a 3D velocity, with y kept at 0.
                moveWithPhysics(Vector3(v.x, 0f, v.y), getTurnRate(), dt)
                return
            }
            else -> return
        }
    }

    /**
     * Re-layers tail and head clips only when the base call changed currentEntry, so repeating the
     * same clip leaves tracks 0 and 1 as they are.
     */
    override fun playBaseAnimation(name: String, loop: Boolean, immediate: Boolean): SpineTrackEntry? {
        val prevTrack = currentEntry
        val track = super.playBaseAnimation(name, loop, immediate)
        if (prevTrack == currentEntry) return track

        val tail = when {
            // The tail is happy at normal speed while pending; otherwise one of three tail clips
            // is picked at random, and the happy tail then plays at 0.4–0.6 speed.
            pending -> Pair("idle/tail_happy", 1f)
            else -> listOf(
                Pair("idle/tail_1", 1f),
                Pair("idle/tail_2", 1f),
                Pair("idle/tail_happy", Random.nextFloat() * 0.2f + 0.4f)
            ).random(Random)
        }

        val head = when {
            // The stick head loops; every other head clip plays once, and pending narrows the
            // choice to three of the seven.
            stickVisible -> Pair("idle/head_stick", true)
            pending -> listOf(
                "idle/head_2" to false,
                "idle/head_barks" to false,
                "idle/head_breath" to false
            ).random(Random)
            else -> listOf(
                "idle/head_1" to false,
                "idle/head_2" to false,
                "idle/head_3" to false,
                "idle/head_4" to false,
                "idle/head_5" to false,
                "idle/head_barks" to false,
                "idle/head_breath" to false
            ).random(Random)
        }

        // Walk and run cycles get both tail and head layers; run start and end get only the stick
        // head; idle clips keep a tail and fade the head out over 0.3 s; jumps and turns clear
        // both tracks.
        if (setOf("walk/default", "run/default", "walk/costs").contains(this.curAnimName)) {
            playTrackAnimation(0, tail.first, true, false)
            playTrackAnimation(1, head.first, head.second, false)
            trackEntries[0]?.timeScale = tail.second
        } else if (setOf("run/start", "run/end").contains(this.curAnimName)) {
            if (stickVisible) playTrackAnimation(1, head.first, head.second, false)
        } else if (curAnimName.startsWith("idle/")) {
            playTrackAnimation(0, tail.first, true, false)
            clearAnimationAdd(1, 0.3f)
            trackEntries[0]?.timeScale = tail.second
        } else if (curAnimName == "jump/default") {
            clearAnimationAdd(0, 0.2f)
            clearAnimationAdd(1, 0.1f)
        } else if (curAnimName.startsWith("walk/turn")) {
            clearAnimationAdd(0, 0.2f)
            clearAnimationAdd(1)
        } else if (curAnimName == "run/turn") {
            clearAnimationAdd(0)
            clearAnimationAdd(1)
        } else {
            clearAnimationAdd(1)
        }
        return track
    }

    companion object
}
