/*
 * Runs a skeleton character through an exercise routine chosen by variant. onInit places the
 * character at path node 2 and fills the inherited commands queue once: an entry carrying delay, a
 * fixed lead-in, a randomized block from addSetZero, addSetOne or addSetTwo, and a fixed lead-out.
 * setState starts each state of 2000 or above by playing its Spine clip and recording it with
 * setAnimStateValue. onUpdate then watches that state and returns to state 4 when the clip ends;
 * for the moonwalk pair it slides the actor along x instead and waits for a completion listener on
 * the rotation clip. refillCommands adds nothing, so the routine runs once per onInit.
 */
package app.creature

import geom.Vector2
import kotlin.random.Random
import math.Interpolator
import core.Platform
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineAnimationStateListener
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.skeleton.SkeletonCreature
import collections.CollectionUtils

/**
 * variant picks the block built in onInit: 0 for addSetZero, 1 for addSetOne and 2 for addSetTwo.
 * Any other value leaves only the lead-in and lead-out commands.
 */
class FitnessCharacter(owner: DogController?, creature: SkeletonCreature, private val variant: Int) : HomeWalkerActor(owner, creature) {
    /**
     * Becomes the second element of the first queued command; it is set through setDelay.
     */
    private var delay: Int = 0
    /**
     * These state ids start at 2000, so onUpdate can separate them from the base class states with
     * a single >= PRESS_START test. Its range checks rely on PRESS_START..SIT_UP and
     * LOTUS_POSITION_START..LOTUS_FACE_FINISH being contiguous, with only the two moonwalk ids
     * between them.
     */
    companion object {
        private const val PRESS_START = 2000
        private const val PRESS_FINISH = 2001
        private const val PRESS = 2002
        private const val BREATH_AFTER_WORKOUT = 2003
        private const val PLANK_START = 2004
        private const val PLANK_IDLE = 2005
        private const val PLANK_FINISH = 2006
        private const val WORKOUT_1 = 2007
        private const val WORKOUT_2 = 2008
        private const val WORKOUT_3 = 2009
        private const val WORKOUT_4 = 2010
        private const val SLOPES = 2011
        private const val WHEEL = 2012
        private const val SIT_UP = 2013
        private const val MOONWALK = 2014
        private const val MOONWALK_BACK = 2015
        private const val LOTUS_POSITION_START = 2016
        private const val LOTUS_POSITION_IDLE = 2017
        private const val LOTUS_POSITION_FINISH = 2018
        private const val LOTUS_FACE_START = 2019
        private const val LOTUS_FACE_IDLE = 2020
        private const val LOTUS_FACE_LEVITATION = 2021
        private const val LOTUS_FACE_FINISH = 2022
    }

    /**
     * Holds the clip of the current moonwalk leg. setState assigns it before animState becomes
     * MOONWALK or MOONWALK_BACK, and those are the only states in which onUpdate reads it.
     */
    private lateinit var moonwalkTrack: SpineTrackEntry

    override fun onInit() {
        // The character starts at node 2's position, 2 units further along z, with the skeleton
        // fully transparent.
        val finishSitPoint = this.pathFinder.node(2).position
        actor.worldX = finishSitPoint.x
        actor.worldZ = finishSitPoint.y + 2.0f
        spine.alpha = 0.0f
        val random = Random(Platform.currentTime())
        // Only variant 2 can get the optional command groups around its block. nextInt(2) returns
        // 0 or 1, so the chance is one in two.
        val nonEmptyBottles = (variant == 2 && random.nextInt(2) == 0)
        // The delay is read here before it is reset at the end of onInit, so setDelay
        // only affects a run if it is called before onInit.
        commands.add(Triple(5, delay, 0))
        // This lead-in is queued for every variant, in this order, before the exercise block.
        commands.add(Triple(4, 12, 0))
        commands.add(Triple(4, 15, 0))
        commands.add(Triple(4, 8, 0))
        commands.add(Triple(4, 1, 9))
        if (nonEmptyBottles) {
            commands.add(Triple(4, 1, 7))
            commands.add(Triple(4, 1, 8))
        }
        when (variant) {
            0 -> addSetZero()
            1 -> addSetOne()
            2 -> addSetTwo()
        }
        // This uses the same flag as the group above, so both optional groups are queued or
        // neither is.
        if (nonEmptyBottles) {
            commands.add(Triple(4, 1, 7))
            commands.add(Triple(4, 1, 9))
        }
        // This lead-out is queued for every variant after the block.
        commands.add(Triple(4, 1, 2))
        commands.add(Triple(4, 7, 0))
        commands.add(Triple(4, 13, 0))
        super.onInit()
        delay = 0
    }

    /**
     * Left empty, so nothing is appended once the queue built in onInit is used up.
     */
    override fun refillCommands() {
    }

    override fun onUpdate(time: Long) {
        // States of 2000 and above are handled entirely here, and super.onUpdate is not called for
        // them, so the base per-frame logic is skipped while an exercise clip plays.
        if(animState >= PRESS_START) {
            when(animState) {
                in PRESS_START..SIT_UP,
                in LOTUS_POSITION_START..LOTUS_FACE_FINISH -> {
                    // For one-shot clips, the finished track switches to state 4, which lets the
                    // queue move on to its next command.
                    if(animTrack.isComplete) {
                        setState(4)
                    }
                }
                // Moonwalk: slide the actor along with the animation progress
                MOONWALK -> {
                    val point = pathFinder.node(9).position
                    val finishPoint = point.add(Vector2(70.0f, 0.0f))
                    // k starts as the elapsed fraction of the clip. For example, trackTime 0.5
                    // with 1.5 remaining gives 0.25. It then passes through
                    // Interpolator.interpolate before x is blended from node 9 toward the point 70
                    // units to its right. Nothing here ends the state; the rotation listener set
                    // in setState does.
                    val k = Interpolator.interpolate(moonwalkTrack.trackTime / (moonwalkTrack.trackTime + moonwalkTrack.trackRemainingTime))
                    val x = point.x + ((finishPoint.x - point.x) * k)
                    actor.worldX = x
                }

                MOONWALK_BACK -> {
                    val point = pathFinder.node(9).position
                    val finishPoint = point.add(Vector2(70.0f, 0.0f))
                    val k = Interpolator.interpolate(moonwalkTrack.trackTime / (moonwalkTrack.trackTime + moonwalkTrack.trackRemainingTime))
                    // This uses the same fraction as MOONWALK but blends from the right end back
                    // toward node 9, so the leg ends at node 9 once k reaches 1.
                    val x = finishPoint.x + ((point.x - finishPoint.x) * k)
                    actor.worldX = x
                }
            }
        } else {
            super.onUpdate(time)
        }
    }

    override fun setState(state: Int, arg: Int) {
        // super.setState runs first. Each branch below then starts its clip and records the state
        // with setAnimStateValue, which is the value onUpdate switches on.
        super.setState(state, arg)
        when(state) {

            PRESS_START -> {
                playBaseAnim("fitnes/press_start", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            PRESS_FINISH -> {
                playBaseAnim("fitnes/press_finish", false, true)
                setAnimStateValue(state)
            }

            PRESS -> {
                playBaseAnim("fitnes/press_anmation", false, true)
                setAnimStateValue(state)
            }

            BREATH_AFTER_WORKOUT -> {
                playBaseAnim("fitnes/breath_after_workout", false, true)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            PLANK_START -> {
                playBaseAnim("fitnes/workout_plank_start", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            PLANK_IDLE -> {
                playBaseAnim("fitnes/workout_plank_idle", false, true)
                setAnimStateValue(state)
            }

            PLANK_FINISH -> {
                playBaseAnim("fitnes/workout_plank_finish", false, true)
                setAnimStateValue(state)
            }

            WORKOUT_1 -> {
                playBaseAnim("fitnes/workout_1", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            WORKOUT_2 -> {
                playBaseAnim("fitnes/workout_2", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            WORKOUT_3 -> {
                playBaseAnim("fitnes/workout_3", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            WORKOUT_4 -> {
                playBaseAnim("fitnes/workout_4", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            SLOPES -> {
                playBaseAnim("fitnes/slopes", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            WHEEL -> {
                // animState is read before setAnimStateValue below, so it still holds the state
                // set before this call. For the back-to-back WHEEL commands from addSetOne, it is
                // true from the second one on.
                val next = animState == WHEEL
                playBaseAnim("fitnes/wheel", false, next)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            SIT_UP -> {
                playBaseAnim("fitnes/sit_up1", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            MOONWALK -> {
                // The track is kept so onUpdate can drive worldX from its progress. The state ends
                // when the rotation clip completes, not when this clip does.
                moonwalkTrack = playBaseAnim("fitnes/moon_walk", false)
                val rotTrack = playBaseAnim("rotation/rotation", false, true)
                rotTrack.listener = object : SpineAnimationStateListener(landscapeView.renderer) {
                    override fun onEvent(animationState: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
                        // Only the clip's end finishes the turn; the facing is flipped, the
                        // skeleton is mirrored to match it, and state 4 hands control back to the
                        // queue.
                        if (type == SpineAnimationStateListener.COMPLETE) {
                            this@FitnessCharacter.facing = 2
                            // With facing set to 2, scaleX becomes -1.
                            spine.skeleton.scaleX = if (this@FitnessCharacter.facing == 1) 1.0f else - 1.0f
                            setState(4)
                        }
                    }
                }
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            MOONWALK_BACK -> {
                moonwalkTrack = playBaseAnim("fitnes/moon_walk", false, true)
                val rotTrack = playBaseAnim("rotation/rotation", false, true)
                rotTrack.listener = object : SpineAnimationStateListener(landscapeView.renderer) {
                    override fun onEvent(animationState: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
                        if (type == SpineAnimationStateListener.COMPLETE) {
                            this@FitnessCharacter.facing = 1
                            // With facing set to 1, scaleX goes back to 1, undoing the mirror
                            // applied at the end of MOONWALK.
                            spine.skeleton.scaleX = if (this@FitnessCharacter.facing == 1) 1.0f else - 1.0f
                            setState(4)
                        }
                    }
                }
                setAnimStateValue(state)
            }

            LOTUS_POSITION_START -> {
                playBaseAnim("fitnes/lotos_position_start", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            LOTUS_POSITION_IDLE -> {
                playBaseAnim("fitnes/lotos_position_idle", false, true)
                setAnimStateValue(state)
            }

            LOTUS_POSITION_FINISH -> {
                playBaseAnim("fitnes/lotos_position_finish", false, true)
                setAnimStateValue(state)
            }

            LOTUS_FACE_START -> {
                playBaseAnim("fitnes/lotos_face_start", false)
                setVelocity(Vector2(0.0f))
                setAnimStateValue(state)
            }

            LOTUS_FACE_IDLE -> {
                playBaseAnim("fitnes/lotos_face_idle", false, true)
                setAnimStateValue(state)
            }

            LOTUS_FACE_LEVITATION -> {
                playBaseAnim("fitnes/lotos_face_idle_levetation", false, true)
                setAnimStateValue(state)
            }

            LOTUS_FACE_FINISH -> {
                playBaseAnim("fitnes/lotos_face_finish", false, true)
                setAnimStateValue(state)
            }
        }
    }

    fun setDelay(delay: Int) {
        this.delay = delay
    }

    private fun addSetZero() {
        // Each value that pick returns from the arranged 0..3 range queues one of the four
        // workouts. Values outside 0..3 queue nothing, and BREATH_AFTER_WORKOUT is always added
        // after them.
        CollectionUtils.pick(CollectionUtils.arrange(IntRange(0, 3)), 2).forEach {
            when(it) {
                0 -> commands.add(Triple(4, WORKOUT_1, 0))
                1 -> commands.add(Triple(4, WORKOUT_2, 0))
                2 -> commands.add(Triple(4, WORKOUT_3, 0))
                3 -> commands.add(Triple(4, WORKOUT_4, 0))
            }
        }
        commands.add(Triple(4, BREATH_AFTER_WORKOUT, 0))
    }

    private fun addSetOne() {
        val commandCount = 6
        val rng = Random(Platform.currentTime())
        // commandCount equals the size of 0..5, so pick is asked for all six values. Each value
        // queues one exercise group.
        CollectionUtils.pick(CollectionUtils.arrange(IntRange(0, 5)), commandCount).forEach {
            when(it) {
                0 -> {
                    commands.add(Triple(4, PRESS_START, 0))
                    // The upper bound of nextInt is exclusive, so 3 to 6 PRESS commands go between
                    // start and finish.
                    val repeats = rng.nextInt(3, 7)
                    repeat(repeats) {
                        commands.add(Triple(4, PRESS, 0))
                    }
                    commands.add(Triple(4, PRESS_FINISH, 0))
                }
                1 -> {
                    commands.add(Triple(4, PLANK_START, 0))
                    // This gives 2 to 5 plank holds between start and finish.
                    val repeats = rng.nextInt(2, 6)
                    repeat(repeats) {
                        commands.add(Triple(4, PLANK_IDLE, 0))
                    }
                    commands.add(Triple(4, PLANK_FINISH, 0))
                }
                2 -> {
                    commands.add(Triple(4, SLOPES, 0))
                }
                3 -> {
                    // nextInt(2, 3) can only return 2, so this always queues exactly two WHEEL
                    // commands.
                    val repeats = rng.nextInt(2, 3)
                    repeat(repeats) {
                        commands.add(Triple(4, WHEEL, 0))
                    }
                }
                4 -> {
                    commands.add(Triple(4, SIT_UP, 0))
                }
                5 -> {
                    // These are always queued as a pair: the actor slides out and back, and ends
                    // facing 1 again.
                    commands.add(Triple(4, MOONWALK, 0))
                    commands.add(Triple(4, MOONWALK_BACK, 0))
                }
            }
        }
        commands.add(Triple(4, BREATH_AFTER_WORKOUT, 0))
    }

    private fun addSetTwo() {
        val commandCount = 2
        val rng = Random(Platform.currentTime())
        // Unlike the other two sets, this one appends no BREATH_AFTER_WORKOUT.
        CollectionUtils.pick(CollectionUtils.arrange(IntRange(0, 1)), commandCount).forEach {
            when(it) {
                0 -> {
                    commands.add(Triple(4, LOTUS_POSITION_START, 0))
                    commands.add(Triple(4, LOTUS_POSITION_IDLE, 0))
                    commands.add(Triple(4, LOTUS_POSITION_FINISH, 0))
                }
                1 -> {
                    commands.add(Triple(4, LOTUS_FACE_START, 0))
                    // This gives 3 or 4 idle loops.
                    val repeats = rng.nextInt(3, 5)
                    repeat(repeats) {
                        commands.add(Triple(4, LOTUS_FACE_IDLE, 0))
                    }
                    // There is a one-in-two chance of the levitation clip before the finish.
                    if(rng.nextBoolean()) {
                        commands.add(Triple(4, LOTUS_FACE_LEVITATION, 0))
                    }
                    commands.add(Triple(4, LOTUS_FACE_FINISH, 0))
                }
            }
        }
    }

    /**
     * Both listed clips map to the plain rotation clip, whatever fromLastAnim is. Every other
     * walkAnim keeps the base class's choice.
     */
    override fun getRotationAnim(walkAnim: String, fromLastAnim: Boolean): String {
        return when(walkAnim) {
            "fitnes/press_finish",
            "fitnes/breath_after_workout" -> "rotation/rotation"
            else -> super.getRotationAnim(walkAnim, fromLastAnim)
        }
    }
}
