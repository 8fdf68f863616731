/*
 * Scripts a walker that starts hidden near path point 2 and runs a fixed list of commands. The
 * list includes the one-shot mushroom clip in state 2006. During that clip the walker grabs one
 * nearby chicken and hangs it on its right hand. refillCommands adds nothing, so only the commands
 * queued in onInit ever run.
 */
package app.creature

import geom.Vector2
import filter.ChildNameFilter
import yo.lib.mp.gl.skeleton.SkeletonCreature

class PluckMushroomScene(owner: DogController?, creature: SkeletonCreature) : HomeWalkerActor(owner, creature) {

    companion object {}

    override fun getRotationAnim(walkAnim: String, move: Boolean): String {
        return super.getRotationAnim(walkAnim, move)
    }

    override fun getMixDuration(cur: String, next: String): Float {
        return super.getMixDuration(cur, next)
    }

    private var delay = 0

    override fun onCreate() {
        super.onCreate()

        detachActor("chicken", "object")
    }

    override fun onInit() {
        val from = 2
        val start = pathFinder.pointAt(from).toVector2()
        sprite.worldX = start.x
        // The walker starts 2 units past the point on z with alpha 0.
        sprite.worldZ = start.y + 2
        spine.alpha = 0f
        commands.add(Triple(5, delay, 0))
        commands.add(Triple(4, 12, 0))
        commands.add(Triple(4, 15, 0))
        commands.add(Triple(4, 8, 0))
        queuePath(20)
        commands.add(Triple(4, 2006, 0))
        commands.add(Triple(4, 2, 0))
        queueRouteTo(20, 2)
        commands.add(Triple(4, 7, 0))
        commands.add(Triple(4, 13, 0))
        super.onInit()
    }

    override fun setState(value: Int, value2: Int) {
        if (value < 2000) {
            super.setState(value, value2)
            return
        }

        when (value) {
            2006 -> {
                animState = value
                playBaseAnim("mini_scene/pluck_the_mushroom", false, false)
            }
        }
    }

    override fun onUpdate(dt: Long) {
        super.onUpdate(dt)
        if (animState == 2006) {
            val trackTime = animTrack.trackTime
            // Progress is elapsed time over total time, e.g. 2 s elapsed with 3 s left gives 0.4.
            // A chicken is taken only past that point, and carrying limits it to one.
            val value = trackTime / (animTrack.trackRemainingTime + trackTime)
            if (value > 0.4f && !carrying) {
                val actors = container3.queryChildren(ChildNameFilter("chicken"))
                for (actor in actors) {
                    actor as SkeletonCreature
                    // Only chickens that have a script and are within 40 units on x and z qualify.
                    // The offset is scaled by the sprite's scale before attaching.
                    if (actor.script == null) continue
                    val distance = Vector2(actor.worldX, actor.worldZ).minus(Vector2(sprite.worldX, sprite.worldZ))
                    if (distance.length() > 40) continue
                    val pos = distance.times(sprite.scale)
                    container3.removeChild(actor)
                    // put the chicken into the right hand
                    attachActor(
                        "object", "hand_r", 0.2f, 180f,
                        pos.x, pos.y, 0f, -20f, 0.5f, actor
                    )
                    carrying = true
                    break
                }
            }

            // The clip's end returns to state 4 whether or not a chicken was caught.
            if (animTrack.isComplete()) {
                setState(4)
            }
        }
    }

    override fun refillCommands() {
        // do nothing
    }
}
