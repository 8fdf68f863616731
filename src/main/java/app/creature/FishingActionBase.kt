/*
 * Provides the door and skin states, numbered 1000 and up, for fisherman-style walkers built on
 * SpineWalker. setState2 switches skeletons, skins or door animations. update moves and fades the
 * actor while the character passes through the door. Speed getters return fixed values that shape
 * walking and animation timing. The door is looked up by name in the container each time it is
 * needed.
 */
package app.creature

import geom.Vector2
import kotlin.math.min
import math.Interpolator
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.skeleton.SkeletonCreature

abstract class FishingActionBase(private val owner: DogController?, skelCreature: SkeletonCreature) : SpineWalker(skelCreature) {
    private var speed2 = 4
    private var phase = 1
    private val skeletonObject = actor.content as SpineObject
    private val walkSpeed = 1.5f
    private val speedScale = 1.3f
    private val defaultSpeed = 1.0f
    private var moveSpeed = 2.2f
    /**
     * moveSpeed is declared above, so it is already 2.2f here, and getWalkSpeed keeps returning
     * 2.2f even after setSpeed changes moveSpeed.
     */
    private val initialSpeed = getSpeed()

    protected fun getSpineObject() = skeletonObject

    override fun setSpeed(speed: Float) {
        moveSpeed = speed
    }

    override fun getSpeed(): Float {
        return moveSpeed
    }

    override fun getSpeedScale(): Float {
        return defaultSpeed
    }

    override fun getTimeScale(): Float {
        return speedScale
    }

    override fun getWalkSpeed(): Float {
        return initialSpeed
    }

    /**
     * Records the previous mode and the argument before switching, so the states that continue at
     * once can hand prevMode to processNextCommand.
     */
    override fun setState2(state: Int, arg: Int) {
        val isMine = state >= 1000
        if (!isMine) {
            super.setState2(state, arg)
            return
        }
        val prevMode = mode
        mode = state
        cmdArg = arg
        when (mode) {
            1000 -> {
                curAnimName = ""
                spine.setSkeleton("fisherman.skel")
                playBaseAnimation("walk/walk")
                processNextCommand(prevMode)
            }
            1001 -> {
                curAnimName = "home_in"
                facing = 1
                currentEntry = spine.setAnimation(0, curAnimName, false, false)
                currentEntry?.setMixDuration(0.3f)
                currentEntry?.setTimeScale(getTimeScale())

                val door = findDoorObject()
                // The door animation gets the same time scale as the character so both stay in
                // step; nothing happens if no door exists.
                val doorEntry = door?.setAnimation(0, "open_home_in", false, false)
                doorEntry?.setTimeScale(getTimeScale())

            }
            1002 -> {
                curAnimName = "home_out"
                facing = 2
                // Set directly on the animation state with zero mix, so home_out starts without
                // blending from the previous pose.
                currentEntry = spine.state.setAnimation(0, curAnimName, false)
                currentEntry?.setMixDuration(0.0f)
                currentEntry?.setTimeScale(getTimeScale())

                val door = findDoorObject()
                val doorEntry = door?.setAnimation(0, "open_home_out", false, false)
                doorEntry?.setTimeScale(getTimeScale())
            }
            1003 -> {
                curAnimName = ""
                spine.setSkeleton("village2/man.skel")
                playBaseAnimation("walk/walk")
                processNextCommand(prevMode)
            }
            1004 -> {
                // Falls back to the "normal" skin when there is no owner. The setup pose is reset
                // so the new skin's attachments are shown.
                skeletonObject.getSkeleton().setSkin(owner?.getSeasonName() ?: "normal")
                skeletonObject.getSkeleton().setToSetupPose()
                processNextCommand(prevMode)
            }
            1 -> {
                relPos = Vector2(actor.worldX, actor.worldZ)
                phase = 1
            }
        }
    }

    override fun getMixTime(cur: String, next: String): Float {
        // Walking back or face-on switches instantly; otherwise the mix is 0.3 seconds after
        // rotation/rotation and 0.9 seconds after anything else.
        if (next == "walk_back" || next == "walk_face") {
            return 0.0f
        }
        val mixTime = if (cur == "rotation/rotation") 0.3f else 0.9f
        return mixTime
    }

    override fun update(l: Long) {
        super.update(l)
        when (mode) {
            1000 -> {
                // State 1000 has already processed the next command in setState2, and the
                // following frame leaves it through state 3.
                setState2(3)
            }
            1001 -> {
                if (checkNotNull(currentEntry).getTrackTime() <= 1.0f) {
                    // move towards the door during the first second, slowing down
                    val pos = sceneModel.getMarker(2).getPosition()
                    var delta = checkNotNull(currentEntry).getTrackTime()
                    // The lerp fraction equals the track time, so at 0.25 s the actor covers a
                    // quarter of the remaining distance that frame, and velocity is scaled by
                    // 0.75.
                    actor.worldX = Interpolator.lerp(actor.worldX, pos.x, delta)
                    actor.worldZ = Interpolator.lerp(actor.worldZ, pos.y, delta)
                    delta = 1.0f - delta
                    velocity = velocity.mul(delta)
                } else {
                    actor.worldZ = 457f
                    // With t as track time, the alpha is 1 at t=5.4333, 0.5 at t=5.9333, and 0
                    // from t=6.4333 onward.
                    spine.setAlpha(1.0f - min((checkNotNull(currentEntry).getTrackTime() - 6.4333334f + 1.0f) / 1.0f, 1.0f))
                }
                if (currentEntry?.isComplete == true) {
                    setState2(3)
                }
            }
            1002 -> {
                // The fade-in starts at 0.2 s: 0.45 s gives 0.5, and 0.7 s or later gives full
                // alpha.
                spine.setAlpha(min((checkNotNull(currentEntry).getTrackTime() - 0.2f) / 0.5f, 1.0f))
                if (checkNotNull(currentEntry).getTrackTime() > 1.0f) {
                    actor.worldZ = 455f
                }
                if (currentEntry?.isComplete == true) {
                    setState2(3)
                }
            }
        }
    }

    private fun findDoorObject(): SpineObject? {
        val door = findDoor()
        // Null when there is no door or it has no view. The nullable cast throws if the display
        // object exists but is not a SpineObject.
        return door?.getView()?.getDisplayObject() as SpineObject?
    }

    private fun findDoor(): SkeletonCreature? {
        // The nullable cast returns null when no child is named "door" but throws if that child is
        // not a SkeletonCreature.
        return container.getChildByNameOrNull("door") as SkeletonCreature?
    }

}
