package rs.lib.mp.task

import core.Platform

/** Runs the main thread's tasks until this task has finished; background I/O hands back there. */
fun Task.awaitFinish() {
    // It gives up after 10 s with an IllegalStateException naming the task, and checks every 2 ms.
    val end = System.currentTimeMillis() + 10_000
    while (isRunning) {
        check(System.currentTimeMillis() < end) { "$this did not finish" }
        Platform.getMainThread().processTasks()
        Thread.sleep(2)
    }
}
