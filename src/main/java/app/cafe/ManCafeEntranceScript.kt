/*
 * Moves a man between the street and a cafe chair. In mode 3 it claims the chair, walks to the
 * chair's world X/Z, and on arrival switches to the standing profile and faces the chair. After a
 * 500 pause it snaps to the chair's screen position, and finishing then starts the drink script.
 * In mode 4 it places the man at the chair, waits 500, walks him to the street's Z, then frees the
 * chair and returns control.
 */
package app.cafe

import core.Logger
import welrivex.man.Man
import welrivex.man.ManScriptBase
import welrivex.man.ManWalker
import rs.lib.mp.event.EventListener
import script.ScriptBase
import app.street.Street

class ManCafeEntranceScript
/**
 * @param man
 * @param chair
 * @param mode
 *             is 3 to sit down, 4 to get up
 */
(man: Man, private val chair: CafeChairLocation, private val mode: Int) : ManScriptBase(man) {
    private val walkFinishListener: EventListener<script.Script.ScriptEvent> = object : EventListener<script.Script.ScriptEvent> {
        override fun onEvent(event: script.Script.ScriptEvent?) {
            // The listener removes itself first, so it handles exactly one walk end.
            walkScript.onFinishSignal.remove(this)
            // A cancelled walk stops here, leaving the chair active and the man script-controlled.
            if (walkScript.isCancelled) return
            if (mode == 3) {
                // Stage 2 with a 500 delay makes onUpdate call startWalking, which in mode 3 only
                // snaps and finishes.
                stage = 2
                delay = 500L
                man.getRig().setProfile("Profile")
                val armature = man.getRig().armature
                if (armature == null) throw IllegalStateException("Required value was null.")
                val animation = armature!!.animation
                man.getRig().reset()
                animation.play("default")
                man.setDirection(chair.direction)
                return
            }
            // A chair that is not busy is only logged; it is still set inactive below.
            if (!chair.active) {
                Logger.warn("ManCafeEntranceScript.onWalkFinish(), the chair is NOT busy")
            }

            chair.active = false
            man.setScriptControlled(false)
            man.setWalkable(true)
            finish()
        }
    }

    private lateinit var walkScript: ScriptBase
    /**
     * Sitting script stage: 0 -- nothing, 1 -- walking, 2 -- standing still
     */
    private var stage = 0
    // The delay is -1 when idle. For example, 500 with frames of 200 goes to 300, then 100, then
    // -100, which fires startWalking.
    private var delay = -1L

    private fun startWalking() {
        if (mode == 3) {
            man.setScreenX(chair.screenX)
            man.setScreenY(chair.screenY)
            finish()
            return
        }

        man.setDirection(4)
        stage = 1
        val walk = ManWalker(man)
        walkScript = walk
        walk.zFixed = true
        walk.setTargetX(chair.positionX)
        // The target Z is the street's own Z, so road must be a Street or the cast throws.
        val road = chair.road as Street
        walk.setTargetZ(road.z)
        walk.onFinishSignal.add(walkFinishListener)
        runSubScript(walk)
    }

    override fun onStart() {
        if (mode == 3) {
            if (chair.active) {
                Logger.warn("ManCafeEntranceScript.doStart(), the chair is busy")
            }
            chair.active = true
            man.setScriptControlled(true)
            man.seat = chair
            man.setDirection(mode)
            val walk = ManWalker(man)
            walk.zFixed = true
            walk.setTargetX(chair.positionX)
            walk.setTargetZ(chair.positionZ)
            stage = 1
            walkScript = walk
            walk.onFinishSignal.add(walkFinishListener)
            runSubScript(walk)
        } else if (mode == 4) {
            man.setWorldX(chair.positionX)
            man.setWorldY(0f)
            man.setWorldZ(chair.positionZ)
            man.getRig().setProfile("Profile")
            val armature = man.getRig().armature
            if (armature == null) throw IllegalStateException("Required value was null.")
            armature.animation.play("default")
            stage = 2
            delay = 500L
        } else {
            // Any other mode only logs. Stage stays 0 and no delay is set, so nothing further
            // happens.
            Logger.warn("Unexpected man direction")
        }
    }

    override fun onFinish() {
        // A cancelled script never starts the drink script.
        if (isCancelled) {
            return
        }
        if (mode == 3) {
            val drinkScript = ManCafeDrinkScript(man, chair)
            man.runScript(drinkScript)
        }
    }

    override fun onUpdate(delta: Long) {
        if (delay != -1L) {
            delay -= delta
            if (delay < 0) {
                delay = -1L
                startWalking()
            }
        }
    }

    companion object {

    }
}
