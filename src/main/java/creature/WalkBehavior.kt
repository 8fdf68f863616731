/*
 * Walks a creature along x with the looping "walk" of the "Profile" armature. Each tick adds
 * vx·deltaMs to worldX and eases baseScale towards targetBaseScale. At each loop end it calls
 * controlPoint and, unless suspended, stops at targetX. When suspended, the target is checked
 * every tick instead.
 */
package creature

import animator.CreatureAnimator
import rs.lib.mp.event.Event

open class WalkBehavior(creature: Creature) : CreatureBehavior(creature) {
    @JvmField
    var suspended: Boolean = false
    /**
     * NaN means walk with no stopping point.
     */
    private var targetX = Float.NaN
    private val animation: CreatureAnimator

    init {
        this.animation = CreatureAnimator(creature, creature.body)
    }


    override fun doFinish() {
        animation.onLoop.remove(::onLoopComplete)
        if (isCancelled) {
            return
        }
        animation.isPlay = false
    }

    override fun doPlay(value: Boolean) {
        if (creature.isDisposed) return
        animation.isPlay = value
        // Resuming re-aims at targetX, which may have changed while paused.
        if (value) updateDirectionToTarget()
    }

    override fun doStart() {
        animation.selectArmature("Profile")
        animation.playAnimation(0, "walk", true)
        refreshDirection()
        animation.isPlay = isPlay
        animation.onLoop.add(::onLoopComplete)
    }

    override fun doTick(timeDelta: Long) {
        // With toHoldOnPress, a press holds the creature still.
        if (creature.toHoldOnPress && creature.isPressed()) return

        val deltaMs = timeDelta.toFloat()
        val worldX = creature.getWorldX()
        val vx = creature.vx
        // vx is in units a millisecond: 0.05 over 16 ms moves it 0.8.
        creature.setWorldX(worldX + vx * deltaMs)

        // Move the base scale towards the creature's target at walkSpeed
        if (!java.lang.Float.isNaN(creature.targetBaseScale)) {
            val current = creature.getBaseScale()
            val target = creature.targetBaseScale
            val step = deltaMs * if (current < target) creature.walkSpeed else -creature.walkSpeed
            // Steps while the target is still ahead after the step, then snaps to it: current 1,
            // target 1.1, walkSpeed 0.001, 16 ms gives 1.016.
            if ((target - (creature.getBaseScale() + step)) * step > 0) {
                creature.setBaseScale(creature.getBaseScale() + step)
            } else {
                creature.setBaseScale(creature.targetBaseScale)
                creature.targetBaseScale = Float.NaN
            }
            (creature).updateSpeedX()
        }

        if (suspended) {
            clampToTarget()
        }
    }

    private fun onLoopComplete(e: Event) {
        creature.controlPoint()
        // controlPoint may end the walk, so the target check runs only while it is still running.
        if (!isRunning) return
        clampIfActive()
    }

    fun setTargetX(w: Float) {
        targetX = w
    }

    private fun clampIfActive() {
        if (suspended) return
        clampToTarget()
    }

    private fun clampToTarget() {
        if (java.lang.Float.isNaN(targetX)) {
            return
        }
        // Direction 1 walks towards smaller x; passing targetX snaps the creature onto it and ends
        // the walk.
        if (creature.getDirection() == 1) {
            if (creature.getWorldX() < targetX) {
                creature.setWorldX(targetX)
                finish()
            }
        } else {
            if (creature.getWorldX() > targetX) {
                creature.setWorldX(targetX)
                finish()
            }
        }
    }

    private fun updateDirectionToTarget() {
        refreshDirection()
    }

    private fun refreshDirection() {
        if (!java.lang.Float.isNaN(targetX)) {
            // Direction 2 faces larger x. vx is recomputed here because setDirection only updates
            // vz.
            creature.setDirection(if (targetX > (creature).getWorldX()) 2 else 1)
            (creature).updateSpeedX()
        }
    }
}
