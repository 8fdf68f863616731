package script

/**
 * A script told of its steps by hooks: attach when it starts, update each tick, detach when it
 * ends; done ends it.
 */
abstract class TickScript : ScriptBase() {
    protected open fun attach() {
    }

    protected open fun detach() {
    }

    protected open fun update(dt: Long) {
    }

    /**
     * Ends the script as complete, not cancelled.
     */
    protected fun done() {
        finish()
    }

    override fun doStart() {
        attach()
    }

    override fun doTick(deltaMs: Long) {
        update(deltaMs)
    }

    /**
     * detach runs on finish and cancel alike.
     */
    override fun doFinish() {
        detach()
    }
}
