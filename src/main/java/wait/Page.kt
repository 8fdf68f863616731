package wait

import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.ui.Container
import rs.lib.mp.task.Task

/**
 * A page of the wait screen: started while the screen shows it, told when the loading task
 * changes; onReadyChange tells when it becomes ready or not.
 */
abstract class Page(val screen: WaitScreen) : Container() {
    val onReadyChange = EventDispatcher<Any?>()
    private var started = false

    fun isStarted(): Boolean = started

    open fun isReady(): Boolean = true

    fun start() {
        // Starting twice runs doStart once; stop is guarded the same way, so doStart and doStop
        // alternate.
        if (started) return
        started = true
        doStart()
    }

    fun stop() {
        if (!started) return
        started = false
        doStop()
    }

    /**
     * Passed on whether the page is started or not.
     */
    fun setTask(newTask: Task?, oldTask: Task?) {
        doTaskChange(newTask, oldTask)
    }

    protected open fun doStart() {
    }

    protected open fun doStop() {
    }

    protected open fun doTaskChange(newTask: Task?, oldTask: Task?) {
    }
}
