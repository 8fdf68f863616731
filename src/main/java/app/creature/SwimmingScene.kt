/*
 * Scripts a swimming outing, with onInit building the whole command queue at once. The dog walks
 * or runs to point 18, jumps in, swims one or two out-and-back laps and climbs out. setState and
 * onUpdate run the water states 2000 to 2006 and delegate lower states to HomeWalkerActor.
 * setState starts each clip and stores per-state data in remainingMs, swimDirection, targetX or
 * target; onUpdate reads that data each frame and calls setState(4) when the state is done. The
 * "splash" and "splash_loop" children of container3 are looked up on demand and moved with the
 * actor.
 */
package app.creature

import command.SceneCommand
import geom.Vector2
import core.Platform
import kotlin.random.Random
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.skeleton.SkeletonCreature
import kotlin.math.min
import kotlin.math.sign

class SwimmingScene(owner: DogController?, creature: SkeletonCreature) : HomeWalkerActor(owner, creature) {
    private var delay: Int = 0
    /**
     * X at which the current swim stops; swimDirection holds the signed distance, and onUpdate
     * uses only its sign.
     */
    private var targetX: Float = 0f
    private var swimDirection: Float = 0f

    /**
     * Floating cuts in with no blend, swimming blends over 0.5 and running over 0.3.
     */
    override fun getMixDuration(cur: String, next: String): Float {
        if (next == "swimming/float") return 0f
        if (next == "swimming/swim") return 0.5f
        if (next == "swimming/run") return 0.3f
        return super.getMixDuration(cur, next)
    }

    /**
     * Besides the base behaviour, the looping splash is made invisible; a missing splash_loop
     * child is ignored.
     */
    override fun hideSplashLoop() {
        super.hideSplashLoop()
        getSplashLoopSpine()?.visible = false
    }

    override fun onInit() {
        val home = pathFinder.getPoint(2).toVector2()
        actor.worldX = home.x
        actor.worldZ = home.z + 2f
        spine.setAlpha(0f)
        // Seeded from the current time, so each outing picks its own approach, lap count and
        // pauses.
        val random = Random(Platform.currentTimeMs())

        // Queued before super.onInit with delay still 0, so this first type-5 command always
        // carries 0.
        commands.add(SceneCommand(5, delay, 0))

        commands.add(SceneCommand(4, 12, 0))
        commands.add(SceneCommand(4, 14, 0))
        commands.add(SceneCommand(4, 8, 0))

        // A coin flip picks either the ordinary move to point 18 or state 2006, which runs there
        // with swimming/run. After the run, jumpIn picks jump_after_run.
        if (random.nextBoolean()) {
            commands.add(SceneCommand(4, 1, 18))
        } else {
            commands.add(SceneCommand(4, 2006, 18))
        }

        commands.add(SceneCommand(4, 2000, 0)) // jumpIn

        // The upper bound is exclusive, so there are one or two laps. Each lap swims 380 right and
        // 380 back, with pauses of 3000 to 4999 and idles of 1000 to 4999 before each swim.
        val timesToSwim = random.nextInt(1, 3)
        repeat(timesToSwim) {
            commands.add(SceneCommand(5, random.nextInt(3000, 5000), 0)) // wait
            commands.add(SceneCommand(4, 2001, 1)) // float
            commands.add(SceneCommand(4, 2002, random.nextInt(1000, 5000))) // idle in water
            commands.add(SceneCommand(4, 2003, 380)) // swim
            commands.add(SceneCommand(4, 2004, 0)) // dive

            commands.add(SceneCommand(5, random.nextInt(3000, 5000), 0)) // wait
            commands.add(SceneCommand(4, 2001, 0)) // float
            commands.add(SceneCommand(4, 2002, random.nextInt(1000, 5000))) // idle in water
            commands.add(SceneCommand(4, 2003, -380)) // swim back
            commands.add(SceneCommand(4, 2004, 0)) // dive
        }

        commands.add(SceneCommand(5, 500, 0)) // wait in water
        commands.add(SceneCommand(4, 2001, 0)) // float
        commands.add(SceneCommand(4, 2005, 0)) // jump out

        // After climbing out, the dog walks back to point 2 before the closing commands.
        commands.add(SceneCommand(4, 1, 2))
        commands.add(SceneCommand(4, 7, 0))
        commands.add(SceneCommand(4, 13, 0))

        super.onInit()
        delay = 0
    }

    override fun onUpdate(dt: Long) {
        if (animState < 2000) {
            super.onUpdate(dt)
            return
        }
        // seconds drives movement, while the idle countdown still uses the raw dt.
        val seconds = dt * 0.001f
        when (animState) {
            2000 -> { // jumpIn
                if (animTrack.isComplete()) {
                    // The jump clip ends 105 units further right, so the actor is shifted there,
                    // and the one-shot splash is placed at the new spot and replayed.
                    actor.worldX += 105f
                    setState(4)
                    getSplashActor()?.worldX = actor.worldX
                    getSplashActor()?.worldZ = actor.worldZ
                    getSplashSpine()?.setAnimation(0, "animation", false, false)
                }
            }
            2001 -> { // float
                if (animTrack.isComplete()) {
                    setState(4)
                }
            }
            2002 -> { // idle in water
                // At most 50 is taken per frame, so a slow frame stretches the idle instead of
                // cutting it short; with dt 120 the countdown drops by 50.
                remainingMs -= min(50L, dt)
                if (remainingMs <= 0L) {
                    setState(4)
                }
            }
            2003 -> { // swim to left or right
                // Moves at 50 units per second toward targetX, so a 380 lap takes about 7.6
                // seconds; the loop splash follows the actor.
                actor.worldX += sign(swimDirection) * seconds * 50f
                getSplashLoopActor()?.worldX = actor.worldX
                getSplashLoopActor()?.worldZ = actor.worldZ
                // Right-moving swims end by hiding the loop splash, left-moving ones by setting
                // its alpha to 0.
                if (swimDirection > 0f && actor.worldX >= targetX) {
                    setState(4)
                    getSplashLoopSpine()?.visible = false
                } else if (swimDirection < 0f && actor.worldX <= targetX) {
                    setState(4)
                    getSplashLoopSpine()?.alpha = 0f
                }
            }
            2004 -> { // dive
                if (animTrack.isComplete()) {
                    setState(4)
                }
            }
            2005 -> { // jump out
                // The actor drifts left at 33 units per second only while track 0 is on
                // get_out_of_water, not during the shake clip.
                if (spine.state.getCurrent(0)?.animationName == "swimming/get_out_of_water") {
                    actor.worldX -= seconds * 33f
                }
                if (animTrack.isComplete()) {
                    setState(4)
                }
            }
            2006 -> { // go to
                val position = Vector2(actor.worldX, actor.worldZ)
                // Projects the position onto the segment from the start point target to the point
                // given by the current command's second value; t is 0 at the start and 1 at the
                // end. Example: start (0,0), end (10,0) and position (10.5,0) give t = 1.05, which
                // ends the state.
                val targetPoint = pathFinder.getPoint(currentCmd.second).toVector2()
                val ab = targetPoint - target
                val t = ab.dot(position - target) / ab.dot(ab)
                val direction = getWorldDelta(target, targetPoint).normalized()
                // A zero-length segment makes t NaN, which fails t >= 1, so the length check is
                // what stops the state then. maxSpeed is held at 1 while moving and set back to 50
                // on leaving.
                if (t >= 1f || ab.length() < 1.0E-6f) {
                    maxSpeed = 50f
                    setState(4)
                } else {
                    maxSpeed = 1.0f
                    // Pushes with force 5 straight at the point, braking at 2. The facing comes
                    // from the start-to-point world delta and is right unless its Z drops below
                    // -0.1.
                    applyForce(acceleration = (targetPoint - position).normalized() * 5f,
                               breakingSpeed = 2f,
                               timeDelta = seconds,
                               facingRight = direction.z > -0.1f)
                }
            }
        }
    }

    override fun setState(state: Int, arg: Int) {
        if (state < 2000) {
            super.setState(state, arg)
            return
        }
        when (state) {
            2000 -> { // jumpIn
                // After the run state the jump uses jump_after_run; otherwise it uses jump_water.
                playBaseAnim(if (currentAnim == "swimming/run") "swimming/jump_after_run" else "swimming/jump_water", false)
                animStateValue = state
            }
            2001 -> { // float
                // Arg 1 gives facing 2 and a mirrored skeleton (scaleX -1); any other arg gives
                // facing 1.
                facing = if (arg == 1) 2 else 1
                spine.skeleton.scaleX = if (facing == 1) 1f else -1f
                playBaseAnim("swimming/float", false)
                animStateValue = state
            }
            2002 -> { // idle in water
                remainingMs = arg.toLong()
                playBaseAnim("swimming/idle", true)
                animStateValue = state
            }
            2003 -> { // swim
                // The arg is both distance and direction: 380 sets targetX 380 to the right, and
                // -380 sets it 380 to the left.
                swimDirection = arg.toFloat()
                targetX = actor.worldX + swimDirection
                playBaseAnim("swimming/swim", true)
                animStateValue = state
                // The loop splash restarts looping at half alpha and is made visible, undoing how
                // the previous swim hid it.
                getSplashLoopSpine()?.setAnimation(0, "animation", true, false)
                getSplashLoopSpine()?.setAlpha(0.5f)
                getSplashLoopSpine()?.visible = true
            }
            2004 -> { // dive
                playBaseAnim("swimming/dive", false)
                animStateValue = state
            }
            2005 -> { // jump out
                // Velocity is cleared so no leftover swim or walk speed carries into the climb.
                setVelocity(Vector2(0f))
                playBaseAnim("swimming/get_out_of_water", false)
                playBaseAnim("swimming/shake_after_water", false, force = true)
                animStateValue = state
            }
            2006 -> { // go to
                // Remembers the start point, from which onUpdate measures progress along the line
                // to the target point.
                target = Vector2(actor.worldX, actor.worldZ)
                playBaseAnim("swimming/run", true, false)
                animStateValue = state
            }
        }
    }

    /**
     * Adds nothing, so no further commands are supplied from here after the queue built in onInit.
     */
    override fun refillCommands() {

    }

    /**
     * Returns the spine object under the splash actor's node, or null if the actor is missing or
     * its child is of another type.
     */
    private fun getSplashSpine(): SpineObject? {
        return getSplashActor()?.node?.child as? SpineObject
    }

    private fun getSplashActor(): SkeletonCreature? {
        return container3.getChildByNameOrNull("splash") as? SkeletonCreature
    }

    private fun getSplashLoopSpine(): SpineObject? {
        return getSplashLoopActor()?.node?.child as? SpineObject
    }

    private fun getSplashLoopActor(): SkeletonCreature? {
        return container3.getChildByNameOrNull("splash_loop") as? SkeletonCreature
    }

    companion object
}
