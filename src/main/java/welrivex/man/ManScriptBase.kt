package welrivex.man

import creature.CreatureBehavior
import rs.lib.mp.pixi.InteractionEvent

/**
 * Behavior base for men, exposing the man as a public field to subclasses and sub-scripts.
 */
open class ManScriptBase(man: Man) : CreatureBehavior(man) {
    @JvmField
    var man: Man = man

    /** True while the script runs. */
    val active: Boolean
        get() = isRunning

    /** The man is gone, so the script has nothing left to hold. */
    protected val disposed: Boolean
        get() = man.isDisposed

    fun isActive(): Boolean = isRunning

    fun isPaused(): Boolean = !isPlay

    /** The script hooks of a man's script: start, each step, end, pause, a tap. */
    protected open fun onStart() {}

    override fun onUpdate(dt: Long) {}

    protected open fun onFinish() {}

    open fun advance(dt: Long) {}

    open fun onStageEvent(e: InteractionEvent) {}

    open fun handleEvent(e: InteractionEvent) {}

    /** The hooks of a walk: it starts, moves the man each step, lets go of its listeners at the end. */
    protected open fun startWalk() {}

    protected open fun updateMovement(l: Long) {}

    protected open fun detachListeners() {}

    protected open fun setPaused(paused: Boolean) {}

    protected fun finishWalk() = finish()

    /** Runs a script of the man's beside this one, as its sub-script. */
    fun addBehavior(script: ManScriptBase) = runSubScript(script)

    override fun doStart() {
        onStart()
        startWalk()
    }

    override fun doTick(deltaMs: Long) {
        advance(deltaMs)
        onUpdate(deltaMs)
        updateMovement(deltaMs)
    }

    override fun doPlay(play: Boolean) {
        setPaused(!play)
    }

    override fun doFinish() {
        onFinish()
        detachListeners()
    }
}
