/*
 * Checks the composite task that runs its added children one after another. The test covers their
 * order, a finish callback that fires once, failure passed on from a child, and a group that waits
 * for a child still running. Both private stubs finish synchronously inside doStart: one records
 * the square of its number, and the other sets two bytes or finishes with an "io" error.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.RsError
import rs.lib.mp.file.ByteFileTask

class CompositeTaskTest {
    private class Square(val log: MutableList<String>, val n: Int) : ResultTask<Int>() {
        var result = 0
        override fun compute(): Int = n * n
        override fun doStart() {
            // The result is set before done(), so it is ready when the finish handlers run.
            result = compute()
            log.add("square $n")
            done()
        }
    }

    private class Bytes(val log: MutableList<String>, val fail: Boolean) : ByteFileTask() {
        override fun doStart() {
            log.add("bytes")
            // The group's error must carry this "io" id.
            if (fail) errorFinish(RsError("io", "unreadable")) else {
                data = byteArrayOf(1, 2)
                done()
            }
        }
    }

    @Test
    fun childrenRunInOrderAndTheGroupFinishesOnce() {
        val log = mutableListOf<String>()
        val group = CompositeTask()
        val bytes = Bytes(log, false)
        group.add(Square(log, 2))
        group.add(bytes)
        // A child added from a child's finish handler runs after it.
        bytes.onFinishSignal.add { group.add(Square(log, 3)) }
        var finishes = 0
        group.onFinishCallback = Task.Callback { finishes++ }
        group.start()
        assertEquals(listOf("square 2", "bytes", "square 3"), log)
        assertEquals(1, finishes)
        assertTrue(group.isSuccess)
        assertEquals(2, bytes.data.size)
    }

    @Test
    fun aFailingChildFailsTheGroupAndStopsIt() {
        val log = mutableListOf<String>()
        val group = CompositeTask()
        group.add(Bytes(log, true))
        group.add(Square(log, 5))
        group.start()
        assertTrue(group.isFinished)
        assertFalse(group.isSuccess)
        assertEquals("io", group.error!!.id)
        // Square(5) never starts once the first child has failed.
        assertEquals(listOf("bytes"), log)
    }

    @Test
    fun aChildLeftRunningFinishesTheGroupLater() {
        // A bare Task does no work on start and stays running until done() is called from outside.
        val pending = Task()
        val group = CompositeTask()
        group.add(pending)
        group.start()
        assertTrue(group.isRunning)
        // Finishing the pending child here completes the group after start() has already returned.
        pending.done()
        assertTrue(group.isSuccess)
    }
}
