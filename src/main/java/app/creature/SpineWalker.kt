/*
 * Drives an actor along points of a path graph by working through a queue of integer command pairs
 * (id, argument), picking Spine animations and moving the actor with a small physics step. onEnter
 * calls setState(3), which pulls the next command (asking the subclass to refill the queue through
 * fillCommandQueue when it is empty) and dispatches it via setCommand, setState2 and setState.
 * Each frame, update advances the current mode until that mode calls setState(3) again. Movement
 * is worked out in the projector's isometric screen space, so on-screen speed depends on direction
 * and depth. The base clip plays on Spine track 0 while overlay clips use tracks 1 to 3, and
 * actors named in attachActor are bound to slots lazily once they appear in the container.
 */
package app.creature

import body.SpineBodyController
import geom.Vector2
import geom.Vector3
import kotlin.math.exp
import kotlin.random.Random
import math.Interpolator
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineAnimationStateListener
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.skeleton.SkeletonCreature
import core.Logger
import math.MathUtils
import yo.lib.mp.gl.landscape.core.LandscapeView

abstract class SpineWalker(skeletonCreature: SkeletonCreature) : ActorScript(skeletonCreature) {
    protected val landscapeView: LandscapeView
    protected val container: Container
    protected val spine: SpineObject
    protected val sceneModel: PathGraph
    /**
     * Either 1 or 2; handleTurn picks 2 when the destination lies at larger isometric x, otherwise
     * 1, and applyDirection turns it into the actor's direction.
     */
    protected var facing: Int
    protected var curAnimName: String
    protected var timer: Long
    /**
     * Current state id, numbered as in getCommandName; update branches on it.
     */
    var mode: Int
        protected set
    /**
     * Last pair taken from cmdQueue: first is the command id, second its argument, which for move
     * commands is a sceneModel point index; update reads it in modes 1, 10 and 11, so
     * processNextCommand must have set it first.
     */
    protected lateinit var currentCmd: Pair<Int, Int>
    protected val cmdQueue: MutableList<Pair<Int, Int>>
    /**
     * Start position of the current move relative to originOffset, captured in handleTurn; update
     * measures progress against it.
     */
    protected var relPos: Vector2
    private val timeScale: Float
    private var moveMode: String
    /**
     * Added to the destination point: zeroed by MOVE, random for MOVE_RANDOM_OFFSET, set to (arg,
     * 0) by SET_X_OFFSET and kept as is by MOVE_X_OFFSET.
     */
    protected var targetOffset: Vector2

    // Spine objects of other actors attached to slots, keyed by actor name
    private val attachments: HashMap<String, Attachment>
    /**
     * Upper bound of the random offset distance in state 10; at its initial 0 the random offset is
     * always zero length.
     */
    protected var moveOffset: Float
    protected var cmdArg: Int
    protected var directionFlip: Boolean
    protected var originOffset: Vector2
    /**
     * Kept across frames: y is the vertical component, x and z the ground plane.
     */
    protected var velocity: Vector3
    private var speed: Float
    private val walkSpeed = 100.0f
    private val runSpeed = 200.0f
    private val trotSpeed = 50.0f
    private val walkSpeedBase = 35f
    private val minSpeed = 20.0f
    private val turnRate = 2.0f
    protected var debug = false

    /**
     * Track 0 entry returned by playBaseAnimation, or null after a failed lookup; update ends
     * states 6 and 7 when it completes.
     */
    protected var currentEntry: SpineTrackEntry? = null
    /**
     * trackEntries and trackAnims are indexed by overlay slot 0..2; an empty name marks the slot
     * as free.
     */
    protected val trackEntries: Array<SpineTrackEntry?> = arrayOfNulls<SpineTrackEntry>(3)
    protected val trackAnims = arrayOf("", "", "")

    private var turning = false
    /**
     * Receives the previous clip name ("" if none) and the next one; the default of 0 gives no
     * crossfade.
     */
    open fun getMixTime(cur: String, next: String): Float {
        return 0f
    }

    /**
     * Extra vertical force added to gravity for a single moveWithPhysics step, then reset to 0.
     */
    private var lift = 0f



    init {
        this.landscapeView = skeletonCreature.landscapeView
        val sceneContainer = (landscapeView.landscape as SeasonalLandscape).lifeLayer.container
        this.container = sceneContainer
        val spineObject = actor.content as SpineObject
        this.spine = spineObject
        // A landscape without a scene model makes construction throw.
        val model = landscapeView.landscape.getSceneModel() ?: throw IllegalStateException("Required value was null.")
        this.sceneModel = model
        this.facing = 1
        this.curAnimName = ""
        this.timer = 0L
        this.mode = 3
        this.cmdArg = 0
        this.cmdQueue = ArrayList()
        this.relPos = Vector2(0f)
        this.timeScale = 1f
        this.moveMode = "walk"
        this.targetOffset = Vector2(0f)
        this.attachments = HashMap()
        this.moveOffset = 0f
        this.directionFlip = true
        this.originOffset = Vector2(0f)
        this.velocity = Vector3(0f)
        this.speed = 100f
    }

    protected abstract fun getWalkSpeed(): Float

    open protected fun getRunSpeed() : Float{
        return runSpeed
    }

    open protected fun getWalkSpeedBase() : Float{
        return walkSpeedBase
    }

    protected open fun getMinSpeed(): Float {
        return minSpeed
    }


    protected open fun getTurnRate(): Float {
        return turnRate

    }

    protected open fun getTimeScale(): Float {
        return timeScale
    }

    protected open fun setSpeed(newSpeed: Float) {
        this.speed = newSpeed
    }

    protected open fun getSpeed(): Float {
        return this.speed
    }


    /**
     * Reuse example: asking again for "walk/default" without force while its entry is still
     * running, or with loop true, returns the existing entry; a non-looping request for a clip
     * that has completed restarts it.
     */
    protected open fun playBaseAnimation(animName: String, loop: Boolean = true, force: Boolean = false) : SpineTrackEntry? {
        if (animName == curAnimName && !force) {
            // && binds tighter than ||, so the test reads (entry exists and is not complete) or
            // loop.
            if (currentEntry != null && !currentEntry!!.isComplete() || loop) {
                return currentEntry
            }
        }
        val newEntry = spine.setAnimation(0, animName, loop, force)
        // Clearing curAnimName ensures the next request of any name misses the reuse check and
        // calls setAnimation.
        if (newEntry.isNull()) {
            curAnimName = ""
            currentEntry = null

            if (debug) Logger.e("===" + actor.name + ": No such animation \"" + animName + "\" track:0")
            return null
        }
        // The mix is looked up from the old name, so it has to run before curAnimName is
        // overwritten below.
        val mixDur = getMixTime(curAnimName, animName)
        newEntry.setMixDuration(mixDur)
        newEntry.setTimeScale(getTimeScale())
        if (debug) {
            val animDur = newEntry.getTrackTime() + newEntry.getTrackRemainingTime()
            Logger.i("===  " + actor.name + ": tr0: \"" + curAnimName + "\" > \"" + animName + "\" mix=" + mixDur + " loop=" + loop + " dur=" + animDur)
            if (animName == curAnimName) {
                Logger.i("===  " + actor.name + ": condition to reuse: " + !force + " && (" + !newEntry.isComplete() + " || " + loop + ")")
            }
        }
        curAnimName = animName
        currentEntry = newEntry
        return newEntry
    }


    /**
     * Extra track slots 0..2 map to spine tracks 1..3, because track 0 is reserved for
     * playBaseAnimation.
     */
    protected open fun playTrackAnimation(track: Int, animName: String, loop: Boolean, force: Boolean) : SpineTrackEntry {
        val animEntry: SpineTrackEntry
        // Same reuse rule as playBaseAnimation, applied per slot.
        if (animName == this.trackAnims[track] && !force) {
            if (this.trackEntries[track] != null && !this.trackEntries[track]!!.isComplete() || loop) {
                return checkNotNull(trackEntries[track])
            }
        }
        // For a free slot the track is first set to an empty entry and the clip queued after it
        // with no delay, instead of replacing a clip directly.
        if (this.trackAnims[track] == "") {
            this.spine.getState().setEmptyAnimation(track + 1, 0f)
            animEntry = this.spine.getState().addAnimation(track + 1, animName, loop, 0f)
        } else {
            animEntry = this.spine.getState().setAnimation(track + 1, animName, loop)
        }
        if (!animEntry.isNull()) {
            val mixDur = this.getMixTime(this.trackAnims[track], animName)
            animEntry.setMixDuration(mixDur)
            animEntry.setTimeScale(this.getTimeScale())
            if (this.debug) {
                val animDur = animEntry.getTrackTime() + animEntry.getTrackRemainingTime()
                Logger.i("===  " + this.actor.name + ": tr" + (track + 1) + ": \"" + this.trackAnims[track] + "\" > \"" + animName + "\" mix=" + mixDur + " loop=" + loop + " dur=" + animDur)
                if (animName == this.trackAnims[track]) {
                    Logger.i("===  " + this.actor.name + ": condition to reuse: " + !force + " && (" + (trackEntries[track] != null && !trackEntries[track]!!.isComplete()) + " || " + loop + ")")
                }
            }
            this.trackAnims[track] = animName
        } else {
            // A failed lookup frees the slot, but the null-wrapping entry is still stored and
            // returned, so callers must check isNull.
            this.trackAnims[track] = ""
            if (this.debug) {
                Logger.e("===" + this.actor.name + ": No such animation \"" + animName + "\" track:" + (track + 1))
            }
        }

        this.trackEntries[track] = animEntry
        return animEntry
    }


    abstract fun fillCommandQueue()

    /**
     * Fades the track to empty over mixDur; only the name is cleared, so the next
     * playTrackAnimation on this slot takes the free-slot path.
     */
    protected fun clearAnimationAdd(track: Int, mixDur: Float = 0f) {
        val state = this.spine.getState()
        state.setEmptyAnimation(track + 1, mixDur)
        this.trackAnims[track] = ""
        if (this.debug) {
            Logger.i("===  " + this.actor.name + ": tr" + (track + 1) + ": ----- mix=" + mixDur)
        }
    }

    /**
     * Only records the binding; attachSlots performs it on a later update once the named actor
     * exists.
     */
    fun attachActor(slot: String, bone: String, scale: Float, angBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, actorName: String) {
        this.attachments.put(actorName, Attachment(slot, bone, scale, angBias, sx, sy, x, y, mixDuration, null))
    }


    /**
     * Runs every update: an entry with no Spine object is retried until a container child with
     * that name is a SkeletonCreature, and storing the object stops further retries.
     */
    private fun attachSlots() {
        for (entry in this.attachments.entries) {
            if (entry.value.getSpineObject() == null) {
                val child = this.container.getChildByNameOrNull(entry.key)
                val skeletonCreature: SkeletonCreature? = if (child is SkeletonCreature) child else null
                if (skeletonCreature == null) {
                    continue
                }
                val spineObject = (skeletonCreature.getBody() as SpineBodyController).getSpineObject()
                this.spine.attachSkeletonToSlot(entry.value.getSlotName(), entry.value.getBoneName(), entry.value.getScale(), entry.value.getAngleBias(), entry.value.getScaleX(), entry.value.getScaleY(), entry.value.getOffsetX(), entry.value.getOffsetY(), entry.value.getMixDuration(), spineObject)
                entry.value.setSpineObject(spineObject)
            }
        }
    }


    /**
     * Records the move's start in relPos and picks the facing toward the destination point plus
     * targetOffset.
     */
    private fun handleTurn(cmdArg: Int, lastMode: Int) {
        this.spine.setAlpha(1f)
        this.relPos = this.getRelativePos()
        val destPos = this.sceneModel.getPoint(cmdArg).getPosition().add(this.targetOffset)
        val isoDelta = this.isoDelta(this.relPos, destPos)
        // Example: an isometric delta x of 12 gives facing 2; x of -3 or exactly 0 gives facing 1.
        val destFacing = if (isoDelta.getX() > 0f) 2 else 1
        // The turn animation plays only when "walk/turn" was found in onEnter and the facing
        // actually changes. The walk animation starts when the listener gets the clip's end (COMPLETE).
        if (this.turning && this.facing != destFacing) {
            this.facing = destFacing
            val animEntry = this.playBaseAnimation(this.getMoveMode() + "/turn", true)
            if (animEntry != null && !animEntry.isNull()) {
                val renderer = this.landscapeView.getRenderer()
                animEntry.setListener(object : SpineAnimationStateListener(renderer) {
                    override fun onEvent(ev: SpineAnimationState, type: Int, trackEntry: SpineTrackEntry, eventName: String) {
                        if (type == SpineAnimationStateListener.COMPLETE) {
                            playWalkAnimation()
                        }

                    }
                })
            } else {
                this.playWalkAnimation()
            }
        } else if (lastMode == 1 || lastMode == 10) {

        } else {
            // Without a turn clip the facing flips at once and the walk clip starts directly.
            facing = destFacing
            this.playWalkAnimation()
        }

    }

    /**
     * Lookup order: "<moveMode>/default", then "walk_normal" or "walk_flip" by facing, where the
     * direction is part of the clip so applyDirection is skipped, then the bare move mode name.
     */
    private fun playWalkAnimation() {
        if (spine.getState().hasAnimation(getMoveMode() + "/default")) {
            this.playBaseAnimation(getMoveMode() + "/default")
            this.applyDirection()
        } else if (spine.getState().hasAnimation(if (this.facing == 1) "walk_normal" else "walk_flip")) {
            this.playBaseAnimation(if (this.facing == 1) "walk_normal" else "walk_flip")
        } else if (spine.getState().hasAnimation(getMoveMode())) {
            this.playBaseAnimation(getMoveMode())
            this.applyDirection()
        } else {
            Logger.e("ScriptSpineObjects.setState() Can't find animation for walk (actor=" + actor.name + " moveMode=" + this.getMoveMode() + ")")
        }
    }

    // State ids are the ones named in getCommandName()
    protected open fun setState(sceneIndex: Int, arg: Int = 0) {
        val lastMode = this.mode
        this.mode = sceneIndex
        this.cmdArg = arg
        when (sceneIndex) {
            1 -> {
                this.targetOffset = Vector2(0f)
                this.handleTurn(arg, lastMode)
            }
            3 -> this.processNextCommand(lastMode)
            2 -> {
                this.spine.setAlpha(1f)
                // Timer is in milliseconds and counted down in update.
                this.timer = arg.toLong()
                if (spine.getState().hasAnimation(getMoveMode() + "/idle")) {
                    this.playBaseAnimation(getMoveMode() + "/idle", true, false)
                } else  if (spine.getState().hasAnimation("idle/default")) {
                    this.playBaseAnimation("idle/default", true, false)
                } else if (spine.getState().hasAnimation("idle")) {
                    this.playBaseAnimation("idle", true, false)
                } else {
                    Logger.e("ScriptSpineObjects.setState() Can't find animation for idle")
                }

            }
            4 -> this.timer = arg.toLong()
            // States 6 and 7 play one-shot clips while update pushes the actor along its facing; 7
            // forces a restart even when the same clip is current.
            6 -> this.playBaseAnimation(getMoveMode() + "/start", false)
            7 -> this.playBaseAnimation(getMoveMode() + "/end", false, true)
            10 -> {
                // Example: with moveOffset 40 and a random draw of 0.5 the offset length is 20,
                // turned by a random amount in the range 0 to 360.
                val delta = Random.nextFloat() * 360f
                val dist = Random.nextFloat() * this.moveOffset
                this.targetOffset = Vector2(dist, 0f).rotate(delta)
                this.handleTurn(arg, lastMode)
            }

            8 -> {
                this.spine.setAlpha(1f)
                this.startWalk()
                this.setState(3)
            }
            9 -> {
                this.spine.setAlpha(1f)
                this.startRun()
                this.setState(3)
            }
            11 -> this.handleTurn(arg, lastMode)
            12 -> {
                this.targetOffset = Vector2(arg.toFloat(), 0f)
                this.setState(3)
            }
            // END hands control back through finish.
            5 -> this.finish()
        }

    }

    /** The state change that a script's own states take part in. */
    protected open fun setState2(state: Int, arg: Int = 0) = setState(state, arg)

    protected fun startRun() {
        this.setMoveMode("run")
        this.setSpeed(this.getRunSpeed())
    }

    protected fun startWalk() {
        this.setMoveMode("walk")
        this.setSpeed(this.getWalkSpeed())
    }

    /**
     * Speed comes from the clip on track 0, so it is 0 during turn, idle or unknown clips and
     * movement pauses until a walk or run clip plays.
     */
    open protected fun getMoveSpeed() : Float {
        when (spine.getState().getCurrent(0)?.getAnimationName()) {
            "walk/default", "walk", "walk/start", "walk_normal", "walk_flip" -> return getWalkSpeed()
            "run/default", "run/start" -> return getRunSpeed()
            else -> return 0f
        }
    }

    protected open fun getMoveMode(): String {
        return this.moveMode
    }

    protected open fun setMoveMode(newMode: String) {
        this.moveMode = newMode
    }
    protected fun isoDelta(srcWS: Vector2, dstWS: Vector2): Vector2 {
        return this.toIsometric(dstWS).sub(this.toIsometric(srcWS))
    }

    protected fun applyDirection() {
        if (this.directionFlip) {
            this.actor.setDirection(MathUtils.flipDirection(this.facing))
        } else {
            this.actor.setDirection(this.facing)
        }

    }

    /**
     * Maps a ground-plane force (x, z) into 3D with no vertical part.
     */
    protected fun applyForce(force: Vector2, turnRate: Float, dt: Float) {
        this.moveWithPhysics(Vector3(force.getX(), 0f, force.getY()), turnRate, dt)
    }

    // Walking speed is interpolated by the angle of the movement in isometric space
    protected fun moveWithPhysics(force: Vector3, turnRate: Float, dt: Float) {
        val target = this.actor
        val relPos = Vector2(target.getWorldX(), target.getWorldZ()).sub(this.originOffset)
        // y of 0 is the ground and the positive y acceleration of 100 plus any one-shot lift pulls
        // toward it; the clamp below lands the actor and stops vertical motion.
        val gravityForce = Vector3(0f, 100f + this.lift, 0f)
        lift = 0f
        this.velocity = this.velocity.add(force.add(gravityForce).mul(dt))
        // Exponential damping of horizontal velocity only; example: dt 0.016 and rate 2 give a
        // factor of about 0.968 per frame.
        val speedDamp = exp((-dt * turnRate).toDouble()).toFloat()
        this.velocity.setXz(this.velocity.xz().mul(speedDamp))
        target.setWorldY(target.getWorldY() + this.velocity.getY() * dt)
        if (target.getWorldY() >= 0f) {
            target.setWorldY(0f)
            this.velocity.setY(0f)
        }

        // A speed scale above 1 divides horizontal velocity; values at or below about 1 leave it
        // unchanged.
        if (this.getSpeedScale() > 1.0001f) {
            this.velocity.setXz(this.velocity.xz().div(this.getSpeedScale()))
        }

        // Skips the position update for x beyond 10000 or a horizontal velocity that is
        // practically zero.
        if (relPos.getX() > 10000.0 || this.velocity.xz().length() <= 1.0E-6F) {
            return
        }
        // Velocity only sets the direction in isometric space; the step length is computed
        // separately below.
        val nextPos = relPos.add(this.velocity.xz().mul(dt))
        val curIso = this.toIsometric(relPos)
        val diffIso = this.toIsometric(nextPos).sub(curIso)
        if (diffIso.length() > 1.0E-6F) {
            diffIso.normalize()
            val iso = diffIso.angle()
            // Example: a direction angle of 0 gives coef 0 and base speed 35; an angle of π/4 or
            // more gives coef 0.5 and 35 + (20 - 35) * 0.5 = 27.5; negative angles clamp to 0.
            val angleRatio = 2f * iso / Math.PI.toFloat()
            val coef = Interpolator.clamp(angleRatio, 0f, 0.5f)
            val moveSpeed = this.getWalkSpeedBase() + (this.getMinSpeed() - this.getWalkSpeedBase()) * coef
            // Scales by the projector's scale at the current depth and by the full velocity
            // length, including its vertical part, divided by the speed scale.
            val projectedSpeed = this.landscapeView.getProjector().getScale(relPos.getY()) * (this.velocity.length() / this.getSpeedScale())
            val dist = moveSpeed * projectedSpeed * getTimeScale() * dt
            val target0 = diffIso.mul(dist)
            val newIsoPos = curIso.add(target0)
            val newPos = this.fromIsometric(newIsoPos).xz().add(this.originOffset)
            target.setWorldX(newPos.getX())
            target.setWorldZ(newPos.getY())
            // check throws IllegalStateException if the projection produced NaN or infinity.
            check(target.getWorldX().isFinite())
            check(target.getWorldZ().isFinite())
        }
    }

    protected abstract fun getSpeedScale(): Float

    protected open fun onCommandEnd(command: Int) {}

    override fun onEnter() {
        super.onEnter()
        this.spine.setPlaying(true)
        val target = this.actor
        target.vx = 0f
        target.setZOrderUpdateEnabled(true)
        // Probes for a "walk/turn" clip by setting it on track 0; a non-null entry enables turn
        // animations in handleTurn.
        turning = !this.spine.getState().setAnimation(0, "walk/turn", false).isNull()
        this.setState(3)
    }

    /**
     * dt is in milliseconds; timers drop by at most 50 ms per frame, so a 120 ms frame takes only
     * 50 off the timer.
     */
    override fun update(dt: Long) {
        this.attachSlots()
        val dtSec = dt.toFloat() * 0.001f
        when (this.mode) {
            2 -> {
                this.moveWithPhysics(Vector3(0f), this.getTurnRate(), dtSec)
                this.timer = this.timer - Math.min(50L, dt)
                if (this.timer <= 0L) {
                    this.setState(3)
                }
            }
            4 -> {
                this.timer = this.timer - Math.min(50L, dt)
                if (this.timer <= 0L) {
                    this.setState(3)
                }
            }
            6, 7 -> {
                // Facing 2 pushes toward +x, facing 1 toward -x.
                val facingSign = if (this.facing == 2) 1f else -1f
                val moveSpeed = this.getMoveSpeed()
                // With no move speed from the clip, a higher rate of 4 damps the remaining
                // velocity faster.
                val turnRate = if (moveSpeed > 0f) this.getTurnRate() else 4f
                this.applyForce(Vector2(moveSpeed * facingSign, 0f), turnRate, dtSec)
                if (this.currentEntry != null && this.currentEntry!!.isComplete()) {
                    this.setState(3)
                }
            }
            // Progress is the projection of the displacement since the move's start onto the
            // start-to-destination vector, divided by its squared length; example: start (0,0),
            // destination (100,0), actor at (60,5) gives 0.6, and the move ends at 1 or more.
            1, 10, 11 -> {
                val relPos = this.getRelativePos()
                val destPos = this.sceneModel.getPoint(this.currentCmd.second).getPosition().add(this.targetOffset)
                val targetVec = destPos.sub(this.relPos)
                val distAlpha = targetVec.dot(relPos.sub(this.relPos)) / targetVec.dot(targetVec)
                // A zero-length target would make distAlpha NaN, which never reaches 1, so the
                // length check ends the move instead.
                return if (distAlpha >= 1f || targetVec.length() < 1.0E-6F) {
                    this.onCommandEnd(this.currentCmd.second)
                    this.setState(3)
                } else {
                    // The force points from the current position to the destination and is scaled
                    // by getMoveSpeed, so it is zero while a turn clip plays.
                    val targetVec2 = destPos.sub(relPos).normalized().mul(this.getMoveSpeed())
                    this.moveWithPhysics(Vector3(targetVec2.getX(), 0f, targetVec2.getY()), this.getTurnRate(), dtSec)
                }
            }
        }

    }

    /**
     * Fraction of the track 0 clip played so far; example: track time 0.5 with 1.5 remaining gives
     * 0.25, and no current entry gives 0.
     */
    fun getTrackProgress(): Float {
        val current = spine.getState().getCurrent(0)
        if (current == null) {
            return 0f
        } else {
            val t = current!!.getTrackTime()
            return t / (t + current!!.getTrackRemainingTime())
        }
    }

    open fun setCommand(cmd: Pair<Int, Int>, lastMode: Int) {
        // setState(3) has already set mode to 3; restoring the prior mode here makes setState see
        // the real previous state as lastMode.
        this.mode = lastMode
        val cmdId = cmd.first
        val cmdArg = cmd.second
        this.setState2(cmdId, cmdArg)
    }

    /**
     * If the queue is still empty after fillCommandQueue, mode stays 3, which update has no branch
     * for, so the actor stays put until setState is called again.
     */
    protected fun processNextCommand(lastMode: Int) {
        if (this.cmdQueue.isEmpty()) {
            this.fillCommandQueue()

            if (this.cmdQueue.isEmpty()) {
                return
            }
        }
        this.currentCmd = cmdQueue[0]
        // Pairs compare by value, so this removes the element at index 0 just read.
        cmdQueue.remove(currentCmd)
        this.setCommand(this.currentCmd, lastMode)
    }

    fun getCommandName(cmdId: Int): String {
        return when (cmdId) {
            1 -> "MOVE"
            2 -> "IDLE"
            3 -> "THINKING"
            4 -> "DELAY"
            5 -> "END"
            6 -> "START_WALK"
            7 -> "STOP_WALK"
            8 -> "SET_MODE_WALK"
            9 -> "SET_MODE_RUN"
            10 -> "MOVE_RANDOM_OFFSET"
            11 -> "MOVE_X_OFFSET"
            12 -> "SET_X_OFFSET"
            else -> cmdId.toString()
        }
    }

    protected fun getRelativePos(): Vector2 {
        val target = this.actor
        val relPos = Vector2(target.getWorldX(), target.getWorldZ())
        return relPos.sub(this.originOffset)
    }

    /**
     * Projects a ground point (y = 0) from world x, z to screen coordinates.
     */
    fun toIsometric(posWS: Vector2): Vector2 {
        return this.landscapeView.getProjector().project(Vector3(posWS.getX(), 0f, posWS.getY()))
    }

    /**
     * Recovers depth from the screen y, then unprojects x and y at that depth; callers use x and
     * depth as the ground position.
     */
    fun fromIsometric(posIS: Vector2): Vector3 {
        val depth = this.landscapeView.getProjector().findZ(posIS.getY())
        val x = this.landscapeView.getProjector().unprojectX(posIS.getX(), depth)
        val y = this.landscapeView.getProjector().unprojectY(posIS.getY(), depth)
        return Vector3(x, y, depth)
    }

    /**
     * True only during a MOVE command whose move mode is "run".
     */
    fun isRunMove(): Boolean {
        return this.mode == 1 && this.getMoveMode() == "run"
    }

    /**
     * Parameters for binding another actor's skeleton to a slot, plus its Spine object once bound;
     * equality and hash include that object.
     */
    class Attachment(
            private val slot: String,
            private val bone: String,
            private val scale: Float,
            private val ang: Float,
            private val sx: Float,
            private val sy: Float,
            private val x: Float,
            private val y: Float,
            private val mixDuration: Float,
            private var obj: SpineObject?
    ) {

        fun getAngleBias(): Float {
            return this.ang
        }

        fun getBoneName(): String {
            return this.bone
        }

        fun getMixDuration(): Float {
            return this.mixDuration
        }

        fun getSpineObject(): SpineObject? {
            return this.obj
        }

        fun getScale(): Float {
            return this.scale
        }

        fun getSlotName(): String {
            return this.slot
        }

        fun getScaleX(): Float {
            return this.sx
        }

        fun getScaleY(): Float {
            return this.sy
        }

        fun getOffsetX(): Float {
            return this.x
        }

        fun getOffsetY(): Float {
            return this.y
        }

        fun setSpineObject(value: SpineObject?) {
            this.obj = value
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is Attachment) {
                return false
            } else if (this.slot != other.slot) {
                return false
            } else if (this.bone != other.bone) {
                return false
            } else if (this.scale.compareTo(other.scale) != 0) {
                return false
            } else if (this.ang.compareTo(other.ang) != 0) {
                return false
            } else if (this.sx.compareTo(other.sx) != 0) {
                return false
            } else if (this.sy.compareTo(other.sy) != 0) {
                return false
            } else if (this.x.compareTo(other.x) != 0) {
                return false
            } else if (this.y.compareTo(other.y) != 0) {
                return false
            } else if (this.mixDuration.compareTo(other.mixDuration) != 0) {
                return false
            } else {
                return this.obj == other.obj
            }
        }

        override fun hashCode(): Int {
            var result = this.slot.hashCode()
            result = 31 * result + this.bone.hashCode()
            result = 31 * result + java.lang.Float.floatToIntBits(this.scale)
            result = 31 * result + java.lang.Float.floatToIntBits(this.ang)
            result = 31 * result + java.lang.Float.floatToIntBits(this.sx)
            result = 31 * result + java.lang.Float.floatToIntBits(this.sy)
            result = 31 * result + java.lang.Float.floatToIntBits(this.x)
            result = 31 * result + java.lang.Float.floatToIntBits(this.y)
            result = 31 * result + java.lang.Float.floatToIntBits(this.mixDuration)
            result = 31 * result + (this.obj?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Attachment(slot=" + this.slot + ", bone=" + this.bone + ", scale=" + this.scale + ", angBias=" + this.ang + ", sx=" + this.sx + ", sy=" + this.sy + ", x=" + this.x + ", y=" + this.y + ", mixDuration=" + this.mixDuration + ", obj=" + this.obj + ")"
        }
    }

    companion object
}
