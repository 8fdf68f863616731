package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.TouchEvent
import script.ScriptBase

/**
 * A script that drives one actor. Its start runs onCreate, onInit and, while it still runs,
 * onEnter; each step runs onUpdate, which is update unless a script puts its step there. It runs
 * other scripts under it (actions, children), which its steps drive, and hands their ends on.
 */
open class ActorScript(@JvmField val actor: ActorBase) : ScriptBase() {
    /** The script that runs under this one. */
    val childScript: ScriptBase?
        get() = subScript as? ScriptBase

    override fun doStart() {
        onCreate()
        onInit()
        // onEnter is skipped if onCreate or onInit has already ended the script.
        if (isRunning) onEnter()
    }

    override fun doTick(deltaMs: Long) {
        onUpdate(deltaMs)
    }

    open fun onCreate() {
    }

    open fun onInit() {
    }

    open fun onEnter() {
    }

    /**
     * An override that does not call super leaves update unused.
     */
    open fun onUpdate(dt: Long) {
        update(dt)
    }

    open fun update(dt: Long) {
    }

    /** A touch on its actor: a press on it, the moves and the release of that press. */
    open fun onTouch(e: TouchEvent) {
    }

    /** Runs the action under this script; the listener hears its end. */
    fun startAction(script: ScriptBase, listener: ActorCallbackListener) {
        // This replaces any finish callback the script already had.
        script.onFinishCallback = FinishCallback { listener.onFinish(it) }
        runSubScript(script)
    }

    /** Runs the child under this script; the listener hears its end. */
    fun attachScript(script: ScriptBase, listener: Listener) {
        // This replaces any listener the script already had. attachScript and startAction report
        // the end through different hooks.
        script.listener = listener
        runSubScript(script)
    }
}
