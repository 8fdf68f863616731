/*
 * Scripts a one-off mini scene chosen by sceneId and mapped to states 2000 to 2006. onInit queues
 * a start delay, a walk out along a path, the scene itself and the walk back. setState and
 * onUpdate run these custom states and hand every state below 2000 to HomeWalkerActor. The state
 * number minus 2000 indexes miniSceneAnimations, so the array order must match the state numbers.
 * setDelay only affects the queue if it is called before onInit, which reads delay once.
 */
package app.creature

import command.SceneCommand
import filter.ChildNameFilter
import geom.Vector2
import random.Random
import yo.lib.mp.gl.skeleton.SkeletonCreature
import collections.CollectionUtils

class MiniSceneScene(owner: DogController?, creature: SkeletonCreature, private val sceneId: Int) : HomeWalkerActor(owner, creature) {
    private val miniSceneAnimations =
        arrayOf(
            "mini_scene/forgot_something", // 0
            "mini_scene/it_seemed", // 1
            "mini_scene/look_in_the_sky", // 2
            "mini_scene/pluck_the_mushroom", // 3
            "mini_scene/pluck_a_flower", // 4
            "mini_scene/shake_ones_fist", // 5
            "feed_chicken"
        )

    private var delay: Int = 0

    /**
     * Any mini scene clip turns with the generic rotation animation instead of the one derived
     * from the walk clip.
     */
    override fun getRotationAnim(walkAnim: String, loop: Boolean): String {
        if (walkAnim in miniSceneAnimations) return "rotation/rotation"
        return super.getRotationAnim(walkAnim, loop)
    }

    /**
     * A zero mix makes the switch into the fist-shaking clip immediate.
     */
    override fun getMixDuration(cur: String, next: String): Float {
        if (next == miniSceneAnimations[5]) return 0f // shakeOnesFist
        return super.getMixDuration(cur, next)
    }

    override fun onInit() {
        val home = pathFinder.getPoint(2).toVector2()
        actor.worldX = home.x
        actor.worldZ = home.z + 2f
        spine.setAlpha(0f)

        // Candidate walk targets; one is drawn at random per scene, except feed-chicken, which
        // always walks to point 20.
        val firstSteps =  listOf(9, 0, 1, 3)

        val miniScene = 2000 + sceneId
        commands.add(SceneCommand(5, delay, 0))

        commands.add(SceneCommand(4, 12, 0))
        commands.add(SceneCommand(4, 15, 0))

        // The fist-shaking scene skips walking, because setState(2005) itself moves the actor to a
        // fixed spot.
        if (miniScene == 2005) { // shakeOnesFist
            commands.add(SceneCommand(4, miniScene, 0))
        } else {
            val direction = CollectionUtils.randomElement(firstSteps, r = Random.instance)
            val path = getPathPoints(
                if (miniScene == 2006) { // feed chickens
                    20
                } else direction
            )

            commands.add(SceneCommand(4, 8, 0))
            // Walks out via path[1..last] and back via path[size-2] down to path[0]. For path [a,
            // b, c] that queues b, c, the scene, b, a. Paths of size 0 or 1 queue no moves in
            // either direction.
            for (i in 1 until path.size) {
                commands.add(SceneCommand(4, 1, path[i]))
            }
            commands.add(SceneCommand(4, miniScene, 0))
            for (i in path.size-2 downTo 0) {
                commands.add(SceneCommand(4, 1, path[i]))
            }
            commands.add(SceneCommand(4, 7, 0))
        }

        commands.add(SceneCommand(4, 13, 0))

        super.onInit()
    }

    override fun onUpdate(dt: Long) {
        // States below 2000 belong to the base walker. Here dt is scaled by 0.001 and shadows the
        // Long parameter.
        if (animState < 2000) {
            super.onUpdate(dt)
            return
        }
        val dt = dt * 0.001f
        when (animState) {
            2000, // forgotSomething
            2001, // itSeemed
            2002, // lookInTheSky
            2003, // pluckTheMushroom
            2004, // pluckAFlower
            2006 // feedChicken
            -> {
                // Zero acceleration with braking 4 lets leftover walking speed die out while the
                // clip plays; state 4 follows once the clip finishes.
                applyForce(Vector2(0f), 4f, dt, true)
                if (animTrack.isComplete()) {
                    setState(4)
                }
            }
            2005 -> { // shakeOnesFist
                // After the clip, the actor is put back at the home point at ground height and
                // hidden again, undoing the placement made in setState.
                if (animTrack.isComplete()) {
                    val home = pathFinder.getPoint(2).toVector2()
                    actor.worldX = home.x
                    actor.worldY = 0f
                    actor.worldZ = home.z
                    spine.setAlpha(0f)
                    setState(4)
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
            2000, // forgotSomething
            2001, // itSeemed
            2002, // lookInTheSky
            2003, // pluckTheMushroom
            2004 -> { // pluckAFlower
                playBaseAnim(miniSceneAnimations[state-2000], false)
                animStateValue = state
            }

            2005 -> { // shakeOnesFist
                val home = pathFinder.getPoint(2).toVector2()
                // The actor appears 45 units left of home, 7 below ground and 2 forward on Z. It
                // is mirrored because facing 2 gives scaleX -1.
                actor.worldX = home.x - 45
                actor.worldY = -7f
                actor.worldZ = home.z + 2
                facing = 2
                spine.skeleton.scaleX = if (facing == 1) 1f else -1f
                spine.setAlpha(1f)
                // The current clip is cleared, then track 0 of spineObject is set to the
                // fist-shaking animation scaled by speedFactor. Velocity is zeroed so no walking
                // drift remains.
                clearCurrentAnim()
                playBaseAnim(miniSceneAnimations[state-2000], false)
                val shakeOnesFistTrack = spineObject?.setAnimation(0, "shake one's fist", false, false)
                shakeOnesFistTrack?.setTimeScale(speedFactor)
                animStateValue = state
                setVelocity(Vector2(0f))
            }

            2006 -> { // feedChicken
                // Every child matched by the chicken filter must be a SkeletonCreature, and any
                // non-null script must be a PeckingBird, or the casts throw. Chickens without a
                // script are skipped.
                for (child in container3.queryChildren(ChildNameFilter("chicken"))) {
                    val chicken = child as SkeletonCreature
                    if (chicken.script != null) {
                        (chicken.script as PeckingBird).peck()
                    }
                }
                playBaseAnim(miniSceneAnimations[state-2000], false)
                animStateValue = state
            }
        }
    }

    /**
     * Adds nothing, so no further commands are supplied from here once the queue built in onInit
     * is used up.
     */
    override fun refillCommands() {

    }

    fun setDelay(value: Int) {
        delay = value
    }

    companion object
}
