/*
 * Base for a task that can be started and stopped, with a running flag. start and stop throw when
 * called in the wrong state, and cancel stops first, firing the stop signal, then dispatches
 * cancelSignal.
 */
package app.landscape.editor

import rs.lib.mp.event.EventDispatcher

abstract class ManagedTask {
    lateinit var host: PageHost
    private var running = false
    private val stopSignal = EventDispatcher<Any>()
    val isRunning: Boolean
        get() = running

    val cancelSignal = EventDispatcher<Any>()

    abstract fun onStop()
    abstract fun onStart()

    fun stop() {
        if (!this.running) throw Error("Not running")
        onStop()
        this.running = false
        stopSignal.dispatch(null)
    }

    fun start() {
        if (this.running) throw Error("Already running")
        running = true
        onStart()
    }

    fun cancel() {
        stop()
        cancelSignal.dispatch(null)
    }
}
