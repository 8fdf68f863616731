package app.creature

import geom.Vector2
import geom.Vector3
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.skeleton.SkeletonCreature
import kotlin.math.min

/**
 * The villager's walker for one outing (SpineWalker): it runs its scene commands (kind 4: a state
 * with its argument; kind 5: a wait in milliseconds), leaves the house (12 dresses the man, 14 and
 * 15 come out of the door), walks the paths of the graph, acts its scene, and finishes once he is
 * back in (13) or its commands run out.
 */
abstract class HomeWalkerActor(protected val owner: DogController?, creature: SkeletonCreature) : Behavior(creature) {
    protected val commands = ArrayList<Triple<Int, Int, Int>>()
    protected val pathFinder: PathGraph
        get() = sceneModel
    protected val container3
        get() = container
    /** The state of the scene's own clips (2000 and up), else the walker's. */
    var animState = 0
    var animStateValue: Int
        @JvmName("animStateValueGet") get() = animState
        @JvmName("animStateValueSet") set(value) {
            animState = value
        }
    protected val animTrack: SpineTrackEntry
        get() = checkNotNull(currentEntry)
    protected val currentAnim: String
        get() = curAnimName
    protected val speedFactor: Float
        get() = getTimeScale()
    /** The skeleton of the house's door. */
    protected val spineObject: SpineObject?
        get() = (container.getChildByNameOrNull("door") as? SkeletonCreature)?.getBody()?.getSpineObject()
    protected var carrying = false
    /**
     * No cap until a subclass lowers it.
     */
    protected var maxSpeed = Float.MAX_VALUE
    protected var target = Vector2(0f)
    protected var remainingMs = 0L
    private var weatherEnabled = false
    private val carried = HashMap<String, SkeletonCreature>()

    val finished: Boolean
        get() = isStarted && !isRunning

    fun setAnimStateValue(value: Int) {
        animState = value
    }

    fun setWeatherEnabled(enabled: Boolean) {
        weatherEnabled = enabled
    }

    abstract fun refillCommands()

    override fun getWalkSpeed(): Float = 2.2f

    override fun getRunSpeed(): Float = 4.4f

    override fun getSpeedScale(): Float = 1f

    override fun getTimeScale(): Float = 1.3f

    override fun getMixTime(cur: String, next: String): Float = getMixDuration(cur, next)

    /**
     * Mixes out of the rotation clip take 0.3 s; all others take 0.9 s.
     */
    open fun getMixDuration(cur: String, next: String): Float = if (cur == "rotation/rotation") 0.3f else 0.9f

    /** The clip that turns the man round after the clip. */
    open fun getRotationAnim(walkAnim: String, fromLastAnim: Boolean): String = "rotation/rotation"

    open fun hideSplashLoop() {
    }

    protected fun playBaseAnim(name: String, loop: Boolean, force: Boolean = false): SpineTrackEntry =
        checkNotNull(playBaseAnimation(name, loop, force)) { "no clip $name" }

    protected fun clearCurrentAnim() {
        curAnimName = ""
    }

    fun setVelocity(value: Vector2) {
        // Ground x and y map to world x and z, and the vertical speed is set to 0.
        velocity = Vector3(value.x, 0f, value.y)
    }

    /** Pushes the man on the ground; he turns to the push, and the speed stays under maxSpeed. */
    protected fun applyForce(acceleration: Vector2, breakingSpeed: Float, timeDelta: Float, facingRight: Boolean) {
        if (acceleration.length() > 0f) {
            // Facing 2 is right and 1 is left. A zero push keeps the current facing.
            facing = if (facingRight) 2 else 1
            applyDirection()
        }
        applyForce(acceleration, breakingSpeed, timeDelta)
        val ground = velocity.xz()
        // Only the ground speed is capped. At Float.MAX_VALUE it is never capped.
        if (ground.length() > maxSpeed) {
            ground.length = maxSpeed
            velocity.setXz(ground)
        }
    }

    protected fun getWorldDelta(from: Vector2, to: Vector2): Vector2 = to.sub(from)

    /** The points of the way from the house (point 2) to the point. */
    protected fun getPathPoints(to: Int): List<Int> = sceneModel.findPath(2, to)

    /**
     * Every queued route starts at the house, point 2.
     */
    protected fun queuePath(to: Int) = queueRouteTo(2, to)

    protected fun queueRouteTo(from: Int, to: Int) {
        // The first point is dropped as the start of the walk. Each other point becomes a kind 4
        // command with state 1.
        for (point in sceneModel.findPath(from, to).drop(1)) {
            commands.add(Triple(4, 1, point))
        }
    }

    /** Puts the actor's skeleton into the slot of the man's; it leaves its place in the scene. */
    fun attachActor(slot: String, bone: String, scale: Float, angBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, other: SkeletonCreature) {
        spine.attachSkeletonToSlot(slot, bone, scale, angBias, sx, sy, x, y, mixDuration, other.getBody().getSpineObject())
        // A later attach to the same slot replaces this entry, and the earlier actor can no longer
        // be detached.
        carried[slot] = other
    }

    /** Takes the actor of the name out of the slot and back into the scene. */
    fun detachActor(name: String, slot: String) {
        val other = carried[slot] ?: return
        // Nothing happens when the slot holds another actor's skeleton.
        if (other.name != name) return
        carried.remove(slot)
        spine.attachSkeletonToSlot(slot, slot, 1f, 0f, 1f, 1f, 0f, 0f, 0f, null)
        // The actor is re-added only when it has no parent.
        if (other.parent == null) container.addChild(other)
        carrying = false
    }

    override fun fillCommandQueue() {
        // The subclass is asked once. If the list is still empty, the outing ends.
        if (commands.isEmpty()) refillCommands()
        if (commands.isEmpty()) {
            finish()
            return
        }
        for ((kind, value, arg) in commands) {
            // Kind 5 becomes command 4 carrying its milliseconds. Every other kind is queued as
            // its value and argument, so the kind itself is dropped.
            cmdQueue.add(if (kind == 5) Pair(4, value) else Pair(value, arg))
        }
        // Emptied, so the next fill asks refillCommands again.
        commands.clear()
    }

    override fun setState(sceneIndex: Int, arg: Int) {
        animState = sceneIndex
        when (sceneIndex) {
            12 -> {
                mode = sceneIndex
                spine.setSkeleton("village2/man.skel")
                curAnimName = ""
                // The season skin is used only with weather on and an owner present; otherwise the
                // skin is normal.
                spine.skeleton.setSkin(if (weatherEnabled) owner?.getSeasonName() ?: "normal" else "normal")
                spine.skeleton.setToSetupPose()
                // Goes straight on into state 3 once dressed.
                setState(3)
            }
            14, 15 -> {
                mode = sceneIndex
                // Only 14 changes the skin; 15 keeps the current one.
                if (sceneIndex == 14) spine.skeleton.setSkin("swimming")
                facing = 2
                applyDirection()
                curAnimName = "home_out"
                currentEntry = spine.setAnimation(0, "home_out", false, true).also { it.setTimeScale(getTimeScale()) }
                // The door plays its opening clip alongside, at the same time scale. Without a
                // door skeleton only the man moves.
                spineObject?.setAnimation(0, "open_home_out", false, false)?.setTimeScale(getTimeScale())
            }
            13 -> {
                mode = sceneIndex
                facing = 1
                applyDirection()
                curAnimName = "home_in"
                currentEntry = spine.setAnimation(0, "home_in", false, true).also { it.setTimeScale(getTimeScale()) }
                spineObject?.setAnimation(0, "open_home_in", false, false)?.setTimeScale(getTimeScale())
            }
            else -> super.setState(sceneIndex, arg)
        }
    }

    override fun update(dt: Long) {
        when (mode) {
            14, 15 -> {
                // Fades in over the first half second of the way out of the door.
                spine.alpha = min(animTrack.trackTime / 0.5f, 1f)
                // State 3 follows when the clip ends.
                if (animTrack.isComplete) setState(3)
            }
            13 -> {
                // Slides to the door while the clip's first second plays, then fades out.
                val door = sceneModel.getPoint(2).position
                // Each frame covers this part of the remaining distance, so at 0.25 s he moves a
                // quarter of the gap. From one second on, t is 1 and he stands at the door.
                val t = min(animTrack.trackTime, 1f)
                actor.worldX += (door.x - actor.worldX) * t
                actor.worldZ += (door.y - actor.worldZ) * t
                // Alpha is 1 minus the played part of the clip, so halfway through it is 0.5.
                spine.alpha = 1f - min(animTrack.trackTime / animTrack.let { it.trackTime + it.trackRemainingTime }, 1f)
                // The outing finishes when the clip ends.
                if (animTrack.isComplete) finish()
            }
            else -> super.update(dt)
        }
    }

    override fun doFinish() {
        // The splash loop is hidden before the base finish runs.
        hideSplashLoop()
        super.doFinish()
    }
}
