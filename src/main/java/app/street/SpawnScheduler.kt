/*
 * Base for timed spawners. start() builds a reusable DelayScript on the context ticker, listens to
 * context changes and, if shouldSpawn() allows, spawns getSpawnCount() actors at random positions
 * and arms the delay. Each completed delay spawns one actor from the street edge and rearms with a
 * fresh delay drawn from interval. Moment changes re-check shouldSpawn() to start or stop the
 * delay. Subclasses must override getSpawnCount and spawn and set interval before start runs.
 */
package app.street

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import util.RandomTimer
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import script.DelayScript
import script.Script
import util.RandomUtils

open class SpawnScheduler(welriVex: WelriVex) {
    /**
     * stop() uses this flag to avoid touching delayScript, which is an uninitialized lateinit
     * until start() runs.
     */
    private var started = false
    protected lateinit var delayScript: DelayScript
    protected var interval: RandomTimer? = null
    @JvmField
    var welriVex: WelriVex = welriVex

    fun stop() {
        // onStop runs even for a scheduler that was never started.
        onStop()
        if (!this.started) {
            return
        }
        delayScript.onComplete.remove(this.delayListener)
        if (delayScript.running) {
            delayScript.stop()
        }
        welriVex.getContext().onChange.remove(this.contextListener)
    }

    protected fun spawnInitial() {
        for (i in 0..<getSpawnCount()) {
            spawnOne(false)
        }
    }

    protected fun resetDelay() {
        if (delayScript.running) {
            delayScript.stop()
        }
        // interval must be set by then; a null value throws here.
        delayScript.setDelay(RandomUtils.nextLong(this.interval!!))
        delayScript.start()
    }

    fun start() {
        this.started = true
        onPrepare()
        var ticker = welriVex.getContext().renderer.ticker
        // The 1000 delay is replaced by resetDelay before the script first runs.
        delayScript = DelayScript(1000L)
        delayScript.setTicker(ticker)
        delayScript.onComplete.add(this.delayListener)
        delayScript.setReusable(true)
        welriVex.getContext().onChange.add(this.contextListener)
        // When spawning is not allowed now, the delay stays idle until a moment change lets
        // updateSpawn start it.
        if (shouldSpawn()) {
            spawnInitial()
            resetDelay()
        }
    }

    protected fun updateSpawn() {
        var spawnNow = shouldSpawn()
        // A running delay means spawning is on, so equal states need no change; for example,
        // allowed and running returns at once.
        if (spawnNow == delayScript.running) {
            return
        }
        if (spawnNow) {
            resetDelay()
        } else {
            delayScript.stop()
        }
    }

    open fun shouldSpawn(): Boolean {
        return true
    }

    fun spawnOne(fromEdge: Boolean) {
        spawn(fromEdge)
    }

    protected open fun onStop() {
    }

    protected open fun onContextDelta(delta: ContextDelta) {
    }

    protected open fun getSpawnCount(): Int {
        throw NullPointerException()
    }

    protected open fun spawn(fromEdge: Boolean) {
        throw NullPointerException()
    }

    protected open fun onPrepare() {
    }

    protected fun getWelriVex() = this.welriVex

    /**
     * Both listeners are built during construction, so they exist before start() registers them.
     */
    private val contextListener = object : EventListener<DeltaEvent> {
        override fun onEvent(event: DeltaEvent) {
            var contextDelta = (event.delta as ContextDelta)
            val momentDelta = contextDelta.momentModelDelta
            if (momentDelta != null && momentDelta.moment) {
                updateSpawn()
            }
            onContextDelta(contextDelta)
        }
    }

    private val delayListener = object : EventListener<Script.ScriptEvent> {
        override fun onEvent(e: Script.ScriptEvent) {
            // A finished script is ignored; otherwise each completion spawns one actor from the
            // edge and draws a new delay.
            if (delayScript.finished) {
                return
            }
            spawnOne(true)
            resetDelay()
        }
    }
}
