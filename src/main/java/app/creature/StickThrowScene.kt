/*
 * Plays a walker who throws a stick for the dog several times and then walks back. The dog's
 * StickEntranceController is looked up on each use, either on the dog actor or as the child of its
 * DogSpawner. onInit queues the entrance. refillCommands then queues state 2000 (the dog follows)
 * and 2001 (the throw) for each throw, and finally the return. The stick flies from the clip's
 * stick event until the dog's jumpEvent clears it.
 */
package app.creature

import core.Logger
import core.Platform
import math.Interpolator
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineAnimationStateListener
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.skeleton.SkeletonCreature
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.pow
import kotlin.random.Random

/**
 * Mini scene where a stick is thrown for the dog a few times
 * before walking back.
 */
class StickThrowScene(
    owner: DogController?,
    creature: SkeletonCreature,
    private val endOnFailure: Boolean = false
) : HomeWalkerActor(owner, creature) {

    companion object

    private var delay = 0
    private var stickThrown = false
    private var dogReached = false

    /**
     * Null when no dog actor exists, or when its script is neither a StickEntranceController nor a
     * DogSpawner holding one.
     */
    private fun findDogScript(): StickEntranceController? {
        val d = findDogActor() ?: return null
        var result = d.script as? StickEntranceController
        if (result == null) {
            val spawner = d.script as? DogSpawner
            result = spawner?.getSpawnedScript() as? StickEntranceController
        }
        return result
    }

    override fun onCreate() {
        super.onCreate()
        val d = findDogScript()
        if (d != null) {
            d.cancelPending()
        }
    }

    override fun onInit() {
        val d = findDogScript()
        val a = findDogActor()
        val s = findStickActor()
        if (d == null || a == null || s == null) {
            Logger.warn("Failed to find dog or stick actor")
            finish()
            return
        }
        // Unless endOnFailure is set, the scene ends at once in three cases: dog variant 4, dog z
        // beyond 350, or dog alpha below 0.9.
        if (!endOnFailure && (
                d.variant == 4 || a.worldZ > 300 + 50 || a.content.alpha < 0.9f
            )
        ) {
            finish()
            return
        }
        val r = Random(Platform.currentTimeMillis())
        val route = 1
        val from = 2
        val poi = pathFinder.pointAt(from)
        val start = poi.toVector2()
        sprite.worldX = start.x
        sprite.worldZ = start.y + 2
        spine.alpha = 0f
        // Three or four throws, counted down in refillCommands.
        throwsLeft = r.nextInt(3, 5)
        commands.add(Triple(5, delay, 0))
        commands.add(Triple(4, 12, 0))
        commands.add(Triple(4, 15, 0))
        commands.add(Triple(4, 8, 0))
        queuePath(route)
        commands.add(Triple(4, from, 0))
        d.queueReturn(5)
        // removeAll leaves this handler as the only one. On each dog jump it ends the flight and
        // hides the stick.
        d.jumpEvent.removeAll()
        d.jumpEvent.addListener { _ ->
            stickThrown = false
            findStickActor()?.setVisible(false)
            d.queueHeadTurn(5, 1)
        }

        super.onInit()

        delay = 0
    }

    override fun onUpdate(dt: Long) {
        if (animState < 2000) {
            super.onUpdate(dt)
            return
        }

        val ts = dt * 0.001f
        when (animState) {
            2000 -> {
                val d = findDogScript()
                val a = findDogActor()
                if (d == null || a == null || !d.pending) {
                    setState(4)
                    return
                }

                // A stop request turns into a random dog jump and ends the approach.
                if (d.stopRequested) {
                    d.planRandomJump()
                    setState(4)
                    return
                }

                val r = abs(a.worldX - sprite.worldX)
                if (!dogReached && r <= 70) {
                    d.planHeadStick(5, 1)
                    dogReached = true
                }

                // The dog's z becomes z plus f times its offset from z. So f of 0 puts it exactly
                // on z, and f of 1 leaves it in place. In mode 1000 the target sweeps from -3 to
                // +3 around the walker as the dog's track plays. Otherwise it is -3 times the
                // dog's direction sign.
                val f = Interpolator.ease(r / 100f)
                val t = if (d.mode == 1000) {
                    val range = 3.0f
                    -range + 2 * range * d.getTrackProgress()
                } else {
                    -3.0f * a.directionSign
                }
                val z = sprite.worldZ + t
                a.worldZ = z + (a.worldZ - z) * f
            }
            2001 -> {
                val d = findDogScript()
                val a = findDogActor()
                val s = findStickActor()
                if (a == null || s == null || d == null || !d.pending) {
                    setState(4)
                    return
                }

                if (stickThrown) {
                    if (!s.isVisible) {
                        s.setVisible(true)
                        t = 0.0f
                    }
                    // t counts seconds since the stick appeared, and f is taken over t / 0.6. th
                    // is 0 at both ends and 1 at f 0.5, so y goes from -60 to -80 and back. Over
                    // the same flight x goes from 70 left of the walker to 32 past the dog. The
                    // stick turns a further 360 degrees and shrinks from 0.5 to 0.3.
                    val f = Interpolator.ease(t / 0.6f)

                    val th = 1f - (f * 2.0 - 1.0).pow(2.0).toFloat()
                    val start = sprite.worldX - 70f
                    s.worldX = start + (a.worldX + 32f - start) * f
                    s.worldY = -60f - 20f * th
                    s.worldZ = sprite.worldZ

                    s.setRotation((-45f - 720f * f / 2) * PI.toFloat() / 180f)
                    s.setScale(0.5f - 0.2f * f)
                    t += ts
                } else {
                    // Before the stick event, or after a jump, the throw ends unless the dog has a
                    // stop request.
                    if (!d.stopRequested) {
                        setState(4)
                    }
                }
            }
        }
    }

    override fun setState(value: Int, value2: Int) {
        if (value < 2000) {
            super.setState(value, value2)
            return
        }
        when (value) {
            2001 -> {
                val d = findDogScript()
                // The clip plays only while the dog has a pending action. animState still becomes
                // 2001, and onUpdate then ends that state.
                if (d != null && d.pending) {
                    stickThrown = false
                    val s = findStickActor()
                    s?.setVisible(false)
                    val entry = playBaseAnim("mini_scene/throw_stick", false, true)
                    entry.listener = object : SpineAnimationStateListener(landscapeView.renderer) {
                        override fun onEvent(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, name: String) {
                            // The stick leaves the hand only on the clip's "stick" event.
                            if (type == SpineAnimationStateListener.EVENT && name == "stick") {
                                stickThrown = true
                            }
                        }
                    }
                }
                animState = value
            }
            2000 -> {
                animState = value
                // Reset on each approach so planHeadStick fires once per approach, when the dog
                // comes within 70 units.
                dogReached = false
            }
        }
    }

    /**
     * Seconds of stick flight, reset when the stick is shown.
     */
    private var t = 0f
    private var throwsLeft = 0

    override fun refillCommands() {
        // The count is read before the decrement. With 3 it queues three approach-and-throw pairs.
        // The fourth call queues the walk back and cancels the dog's pending action.
        if (throwsLeft-- == 0) {
            commands.add(Triple(4, 1, 2))
            commands.add(Triple(4, 7, 0))
            commands.add(Triple(4, 13, 0))
            findDogScript()?.cancelPending()
        } else {
            commands.add(Triple(4, 2000, 0))
            commands.add(Triple(4, 2001, 0))
        }
    }

    private fun findDogActor(): SkeletonCreature? {
        return container3.getChildByNameOrNull("dog") as? SkeletonCreature
    }

    private fun findStickActor(): SkeletonCreature? {
        return container3.getChildByNameOrNull("stick") as? SkeletonCreature
    }
}
