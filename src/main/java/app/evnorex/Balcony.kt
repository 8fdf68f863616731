/*
 * Places a Man figure on a balcony from time to time and removes it when its script finishes.
 * doStart creates a TimedScript that waits a delay drawn from spawnDelayRange. When that wait ends
 * without being cancelled, scriptListener spawns the figure and re-evaluates the timer, which
 * stays off while a figure exists. When the figure's ManScript finishes, spawnListener disposes
 * the figure, clears balcony and re-arms the timer. spawnScript is lateinit, so doStart must run
 * before doPlay, doDetach or any spawn.
 */
package app.evnorex

import app.landscape.town.WelriVexLandscape
import app.street.WelriVex
import random.randomFloat
import rs.lib.mp.event.EventListener
import script.Script
import script.ScriptBase
import script.TimerScript as TimedScript
import welrivex.man.Man
import welrivex.man.ManScript
import core.Logger
import util.RandomTimer
import yo.lib.mp.gl.landscape.core.LandscapePart

class Balcony : LandscapePart() {
    /**
     * Non-null exactly while a figure is on the balcony; spawnBalcony refuses to add a second one.
     */
    private var balcony: Man? = null
    private lateinit var spawnScript: TimedScript

    private val scriptListener = object : ScriptBase.FinishCallback {
        override fun onFinish(script: ScriptBase) {
            // Runs cancelled by detach or by a re-arm in updateSpawnScript must not spawn a
            // figure.
            if (!script.isCancelled) {
                spawnBalcony()
                updateSpawnScript()
            }
        }
    }

    private val spawnListener = object : EventListener<Script.ScriptEvent> {
        override fun onEvent(e: Script.ScriptEvent) {
            val finishSignal = e.script.onFinishSignal
            // Removes itself from the finished script's signal before cleaning up.
            finishSignal.remove(this)
            balcony?.let {
                if (!it.isDisposed) {
                    balcony?.dispose()
                }
            }
            balcony = null
            updateSpawnScript()
        }
    }

    override fun doStart() {
        spawnScript = TimedScript()
        spawnScript.setTicker(context.stage.ticker)
        spawnScript.onFinishCallback = scriptListener
    }

    // The timer follows the part's play state, which is set after attach (and on pause and resume).
    override fun doPlay(play: Boolean) {
        updateSpawnScript()
    }

    override fun doDetach() {
        if (spawnScript.isRunning) {
            spawnScript.cancel()
        }
        balcony?.dispose()
        balcony = null
    }

    override fun doDispose() {
        // spawnScript is only initialized in doStart, so reading it on a part that never started
        // would throw.
        if (!isStarted) {
            return
        }
        spawnScript.onFinishCallback = null
    }

    override fun doSpecialEvent(event: String): Boolean {
        when (event) {
            "r" -> {
                // Forces a spawn at once; when a figure is already present, it only logs a
                // warning.
                respawnBalcony()
                return true
            }
        }
        return false
    }

    private fun respawnBalcony() {
        spawnBalcony()
    }

    private fun createBalcony(): Man {
        val man = ((landscape as WelriVexLandscape).welriVex).menController.manFactory.createMan(1)
        return man
    }

    private fun spawnBalcony() {
        if (balcony != null) {
            Logger.warning("Balcony.spawn(), Balcony is busy")
            return
        }
        val vectorScale = vectorScale
        val balcony = createBalcony()
        // Position example: with vectorScale 2, x is 80 and y is 418.
        val x = (40 * vectorScale).toInt()
        val y = 209 * vectorScale
        balcony.projector = null
        balcony.screenX = x.toFloat()
        balcony.setScreenY(y)
        balcony.scale = (balcony.scale * 0.9).toFloat()
        balcony.zOrderUpdateEnabled = false
        // Index 0 places the figure first among the container's children, so it is drawn behind
        // them.
        container.addChildAt(balcony, 0)
        this.balcony = balcony

        val manScript = ManScript(balcony)
        manScript.setScreenX(x)
        val screenZ = (10 * vectorScale).toInt()
        manScript.setScreenZ(screenZ)

        manScript.onFinishSignal.add(spawnListener)
        balcony.runScript(manScript)
    }

    private fun updateSpawnScript() {
        // The timer runs only when WelriVex.startMenu is set, no figure exists and the part is
        // playing; otherwise any pending run is cancelled.
        val isEnabled = WelriVex.startMenu && balcony == null && isPlay
        if (isEnabled) {
            // Cancelling first makes each re-arm start a new wait with a freshly drawn delay.
            if (spawnScript.isRunning) {
                spawnScript.cancel()
            }
            spawnScript.setDelay(randomFloat(spawnDelayRange).toLong())
            spawnScript.setPlay(true)
            spawnScript.start()
        } else {
            if (spawnScript.isRunning) {
                spawnScript.cancel()
            }
        }
    }

    companion object {
        /**
         * Bounds passed to randomFloat for the spawn delay, from 1000 to 600000.
         */
        private val spawnDelayRange = RandomTimer(1000f, 600000f)
    }
}
