/*
 * Drives a ThreadController by hand on a fixed platform clock. Tasks that are cancelled or removed
 * before processing never run, a scheduled task waits its full delay, and a paused thread holds a
 * due task until it is unpaused.
 */
package rs.lib.mp.thread

import core.Platform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ThreadControllerTest {
    @After
    fun resetClock() = Platform.setTimeMs(-1)

    @Test
    fun addedRunCancelledAndRemovedDoNotScheduledWaitPauseHolds() {
        Platform.setTimeMs(1000)
        val thread: WorkerThread = ThreadController("worker")
        val ran = mutableListOf<String>()
        val cancelled: () -> Unit = { ran.add("cancelled") }
        val removed: () -> Unit = { ran.add("removed") }
        thread.start()
        thread.addTask { ran.add("a") }
        thread.addTask(cancelled)
        thread.addTask(removed)
        // Due at 1000 + 500 = 1500 on the fixed clock.
        thread.scheduleTask({ ran.add("later") }, 500)
        thread.cancelTask(cancelled)
        thread.removeTask(removed)
        val controller = thread as ThreadController
        controller.processTasks()
        assertEquals(listOf("a"), ran)
        Platform.advanceTimeMs(499)
        controller.processTasks()
        // At 1499 the scheduled task is still 1 ms early.
        assertEquals(listOf("a"), ran)
        thread.isPaused = true
        Platform.advanceTimeMs(1)
        // At 1500 the task is due, but the pause keeps it back.
        controller.processTasks()
        assertEquals(listOf("a"), ran)
        thread.isPaused = false
        // With the clock unchanged, unpausing alone lets the due task run.
        controller.processTasks()
        assertEquals(listOf("a", "later"), ran)
    }
}
