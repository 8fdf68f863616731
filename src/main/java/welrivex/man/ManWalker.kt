/*
 * Moves a man in depth toward a target z, sliding x along the line from the start point to a
 * target x, and ends the walk once the target depth is reached or passed. startWalk must run
 * before the other calls, since it picks the direction and armature and hooks the loop listener.
 * When zFixed is set the stop check runs on every movement tick; otherwise it runs only at the end
 * of each walk animation loop.
 */
package welrivex.man

import app.armature.Armature
import core.Logger
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

class ManWalker(man: Man) : ManScriptBase(man) {

    private lateinit var armature: Armature

    var zFixed = false
    private var startX = Float.NaN
    private var startZ = Float.NaN

    private var targetZ = Float.NaN
    private var targetX = Float.NaN
    private val loopListener = LoopListener(man, this)

    private fun clampWhenFree() {
        if (!zFixed) {
            clampToTargetZ()
        }
    }

    /**
     * Direction 4 walks toward smaller z, so the walk ends when z drops below the target;
     * otherwise it ends when z rises above it. The man is snapped onto the target before
     * finishWalk.
     */
    private fun clampToTargetZ() {
        if (targetZ.isNaN()) {
            Logger.log("targetZ is Float.NaN")
            return
        }
        if (man.direction == 4) {
            if (man.worldZ < targetZ) {
                man.worldZ = targetZ
                finishWalk()
            }
        } else if (man.worldZ > targetZ) {
            man.worldZ = targetZ
            finishWalk()
        }
    }

    override fun detachListeners() {
        if (disposed) return
        armature.removeListener("loopComplete", loopListener)
    }

    override fun startWalk() {
        // Example: at z 2 with target 8 the direction is 3 and the Back armature is used.
        man.direction = if (targetZ > man.worldZ) 3 else 4
        val side = if (man.direction == 3) "Back" else "Front"
        man.setStateListener(null)
        man.animator.selectAction("walk")
        armature = checkNotNull(man.animator.findArmature(side))
        startX = man.worldX
        if (targetX.isNaN()) {
            targetX = startX
        }
        startZ = man.worldZ
        man.animator.reset()
        man.animator.setPaused(isPaused())
        armature.addListener("loopComplete", loopListener)
    }

    override fun updateMovement(l: Long) {
        val currentActor = actor
        if (currentActor.toHoldOnPress && currentActor.isPressed()) {
            return
        }
        man.worldZ += man.vz * l
        // X follows Z linearly from the start point to the target point (a walk at its target
        // depth keeps its x)
        val k = (man.worldZ - startZ) / (targetZ - startZ)
        if (targetZ != startZ) man.worldX = startX + k * (targetX - startX)
        if (zFixed) {
            clampToTargetZ()
        }
    }

    fun setTargetX(value: Float) {
        targetX = value
    }

    fun setTargetZ(value: Float) {
        targetZ = value
    }

    override fun setPaused(paused: Boolean) {
        man.animator.setPaused(paused)
    }

    private class LoopListener(private val man: Man, private val walker: ManWalker) : EventListener<Event> {
        override fun onEvent(event: Event) {
            man.controlPoint()
            val walker = walker
            if (!walker.active) return
            walker.clampWhenFree()
            walker.active
        }
    }
}
