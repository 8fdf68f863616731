/*
 * Plays a fisherman scene: the character steps out of a door, fishes for a random number of
 * rounds, then goes back in. onEnter places the actor, hides it, and fills cmdQueue with the whole
 * sequence. States 2000 and above are handled here and all other states go to FishingActionBase.
 * update calls setState2(3) when each fishing animation completes, which is the same state onEnter
 * enters after queueing.
 */
package app.creature

import geom.Vector2
import kotlin.random.Random
import core.Platform
import util.WeightedList
import yo.lib.mp.gl.skeleton.SkeletonCreature

class FishingAction(owner: DogController?, creature: SkeletonCreature) : FishingActionBase(owner, creature) {
    /**
     * Set by setDelay before the scene starts; onEnter passes it as the argument of the first
     * queued command.
     */
    private var delay = 0

    override fun setState2(state: Int, arg: Int) {
        val isFishing = state >= 2000
        if (!isFishing) {
            super.setState2(state, arg)
            return
        }
        when (state) {
            // Loads the fisherman skeleton, starts walk_normal and processes the next queued
            // command straight away, passing the previous mode.
            2000 -> {
                val prevMode = mode
                mode = state
                curAnimName = ""
                spine.setSkeleton("fisherman.skel")
                playBaseAnimation("walk_normal")
                processNextCommand(prevMode)
            }
            // Each fishing animation plays once on track 0 with a 0.9-second mix, scaled by the
            // base class's time scale.
            2001 -> {
                facing = 1
                currentEntry = spine.setAnimation(0, "fishing_start", false, false)
                currentEntry?.setMixDuration(9.0E-1f)
                currentEntry?.setTimeScale(getTimeScale())
                mode = state
            }
            2002 -> {
                // Faces direction 2 while finishing; update resets facing to 1 once this animation
                // completes.
                facing = 2
                currentEntry = spine.setAnimation(0, "fishing_finish", false, false)
                currentEntry?.setMixDuration(9.0E-1f)
                currentEntry?.setTimeScale(getTimeScale())
                mode = state
            }
            2003 -> {
                currentEntry = spine.setAnimation(0, "fishing_idle", false, false)
                currentEntry?.setMixDuration(9.0E-1f)
                currentEntry?.setTimeScale(getTimeScale())
                mode = state
            }
            2004 -> {
                currentEntry = spine.setAnimation(0, "fishing_idle_sleep", false, false)
                currentEntry?.setMixDuration(9.0E-1f)
                currentEntry?.setTimeScale(getTimeScale())
                mode = state
            }
            2005 -> {
                currentEntry = spine.setAnimation(0, "fishing_success", false, false)
                currentEntry?.setMixDuration(9.0E-1f)
                currentEntry?.setTimeScale(getTimeScale())
                mode = state
            }
            2006 -> {
                currentEntry = spine.setAnimation(0, "fishing_fail", false, false)
                currentEntry?.setMixDuration(9.0E-1f)
                currentEntry?.setTimeScale(getTimeScale())
                mode = state
            }
        }

    }

    override fun onEnter() {
        // Starts at marker 2, 2 units deeper on z, invisible. update(0f) applies the zero alpha
        // before the first frame is drawn.
        val pos = sceneModel.getMarker(2).getPosition()
        actor.worldX = pos.x
        actor.worldZ = pos.y + 2f
        getSpineObject().setAlpha(0f)
        getSpineObject().update(0f)
        // The queued order is: the delay, the skeleton load, the skin, the door exit, two moves
        // with state 1, the fishing start, N random fishing animations, the finish, one more move,
        // entering the door, and state 5.
        cmdQueue.add(Pair(4, delay))
        cmdQueue.add(Pair(2000, 0))
        cmdQueue.add(Pair(1004, 0))
        cmdQueue.add(Pair(1002, 0))
        cmdQueue.add(Pair(1, 3))
        cmdQueue.add(Pair(1, 18))
        cmdQueue.add(Pair(2001, 0))
        val r = Random(Platform.currentTimeMs())
        // weighted number of random fishing animations (states 2003..2006)
        for (i in 0 until WeightedList(arrayOf(Pair(1.0f, 1), Pair(1.0f, 2), Pair(2.0f, 3), Pair(3.0f, 4), Pair(3.0f, 5))).pick().toInt()) {
            cmdQueue.add(Pair(2003 + r.nextInt(4), 0))
        }
        cmdQueue.add(Pair(2002, 0))
        cmdQueue.add(Pair(1, 2))
        cmdQueue.add(Pair(1001, 0))
        cmdQueue.add(Pair(5, 0))
        setState2(3)
    }

    override fun update(l: Long) {
        // Base-class modes, including the door and movement states below 2000, are updated by
        // FishingActionBase.
        if (mode < 2000) {
            super.update(l)
            return
        }
        // Frame time arrives in milliseconds and is turned into seconds, so 16 becomes 0.016.
        val dt = l * 0.001f
        when (mode) {
            2001 -> {
                // Keeps calling applyForce with a zero vector and 4f while the start animation
                // plays.
                applyForce(Vector2(0f), 4f, dt)
                if (currentEntry?.isComplete == true) {
                    setState2(3)
                }
            }
            2003, 2004, 2005, 2006 -> {
                if (currentEntry?.isComplete == true) {
                    setState2(3)
                }
            }
            2002 -> {
                if (currentEntry?.isComplete == true) {
                    facing = 1
                    setState2(3)
                }
            }
        }
    }

    /**
     * Left empty; the whole queue is built in onEnter.
     */
    override fun fillCommandQueue() {
    }

    fun setDelay(delay: Int) {
        this.delay = delay
    }
}
