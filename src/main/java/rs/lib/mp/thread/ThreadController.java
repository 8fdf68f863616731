/*
 * Keeps pending actions in a list, each stamped with a due time and a rising sequence number.
 * scheduleTask appends under the list's lock and then calls the listener. processTasks takes the
 * due entries, sorts them and runs each one it can still remove. start() records the calling
 * thread as owner for isThread, start and stop move between RUNNING and STOPPED, and dispose()
 * ends in DISPOSED, which start never leaves.
 */
package rs.lib.mp.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import core.Callback;
import core.Platform;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.event.EventDispatcher;

/**
 * A task thread driven by its host: the host calls processTasks (once a frame), and the tasks that
 * are due run there, in the order they fell due. Delays are in milliseconds of the platform clock.
 * Other threads may add tasks (a background download hands its result back this way).
 */
public class ThreadController implements WorkerThread {
    /**
     * order breaks ties between equal due times: two tasks added in the same millisecond with
     * orders 5 and 6 run 5 first.
     */
    private static final class Entry {
        final Function0<Unit> action;
        final long dueMs;
        final long order;

        Entry(Function0<Unit> action, long dueMs, long order) {
            this.action = action;
            this.dueMs = dueMs;
            this.order = order;
        }
    }

    public final String name;
    private final List<Entry> queue = new ArrayList<>();
    private final EventDispatcher<Object> events = new EventDispatcher<>();
    /**
     * Each runnable becomes a zero-delay task, so it runs in a later processTasks and not in the
     * caller.
     */
    private final Executor executor = runnable -> addTask(() -> {
        runnable.run();
        return Unit.INSTANCE;
    });
    private ThreadState state = ThreadState.NEW;
    private boolean paused = false;
    private Callback listener;
    /**
     * Null until start(), and until then isThread is true on any thread.
     */
    private Thread owner;
    private long counter = 0;

    public ThreadController(String name) {
        this.name = name;
    }

    @Override
    public void addTask(Function0<Unit> action) {
        scheduleTask(action, 0);
    }

    public void post(Function0<Unit> action) {
        addTask(action);
    }

    @Override
    public void scheduleTask(Function0<Unit> action, long delayMs) {
        // After dispose, new tasks are dropped silently; a STOPPED controller still queues them.
        if (state == ThreadState.DISPOSED) {
            return;
        }
        synchronized (queue) {
            queue.add(new Entry(action, Platform.currentTimeMs() + delayMs, counter++));
        }
        // Runs on the adding thread for every added task, after the lock is released.
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void cancelTask(Function0<Unit> action) {
        removeTask(action);
    }

    @Override
    public void removeTask(Function0<Unit> action) {
        synchronized (queue) {
            // Matches by identity: every entry holding this same function object is removed, and
            // an equal lambda created elsewhere does not match.
            queue.removeIf(entry -> entry.action == action);
        }
    }

    /** Runs the tasks that are due now; tasks they add run in a later call. */
    public int processTasks() {
        // While stopped or paused nothing runs, and the entries stay queued.
        if (state != ThreadState.RUNNING || paused) {
            return 0;
        }
        long now = Platform.currentTimeMs();
        // Snapshot under the lock, then run without it, so actions and other threads can add or
        // remove tasks meanwhile.
        List<Entry> due = new ArrayList<>();
        synchronized (queue) {
            for (Entry entry : queue) {
                if (entry.dueMs <= now) {
                    due.add(entry);
                }
            }
        }
        // Entries due at 100 and at 90 run 90 first; entries with equal due times run by order.
        due.sort((a, b) -> a.dueMs != b.dueMs ? Long.compare(a.dueMs, b.dueMs) : Long.compare(a.order, b.order));
        int count = 0;
        for (Entry entry : due) {
            // A task run before may have cancelled this one, or paused or stopped the thread.
            synchronized (queue) {
                // Entry does not override equals, so only this exact entry is removed. It leaves
                // the list before it runs, so if the action throws it is not run again, while the
                // later due entries stay queued.
                if (!queue.remove(entry)) {
                    continue;
                }
            }
            entry.action.invoke();
            count++;
            // Checked after each action; the due entries not yet run stay queued for a later call.
            if (state != ThreadState.RUNNING || paused) {
                break;
            }
        }
        return count;
    }

    public int getPendingCount() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public boolean isThread() {
        return owner == null || owner == Thread.currentThread();
    }

    public void assertThread() {
        if (!isThread()) {
            throw new IllegalStateException(name + " accessed from " + Thread.currentThread().getName());
        }
    }

    public void checkThread() {
        assertThread();
    }

    @Override
    public EventDispatcher<Object> getEvents() {
        return events;
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    @Override
    public Executor getScheduler() {
        return executor;
    }

    @Override
    public ThreadState getState() {
        return state;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isRunning() {
        return state == ThreadState.RUNNING;
    }

    @Override
    public void setListener(Callback callback) {
        listener = callback;
    }

    @Override
    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        events.dispatch(paused ? "paused" : "resumed");
    }

    @Override
    public void start() {
        if (state == ThreadState.RUNNING || state == ThreadState.DISPOSED) {
            return;
        }
        // Set on every start, so starting again from another thread moves ownership there.
        owner = Thread.currentThread();
        state = ThreadState.RUNNING;
        events.dispatch("started");
    }

    @Override
    public void stop() {
        if (state != ThreadState.RUNNING) {
            return;
        }
        state = ThreadState.STOPPED;
        events.dispatch("stopped");
    }

    @Override
    public void dispose() {
        // stop() dispatches "stopped" if the controller was running; the listeners on events are
        // kept.
        stop();
        synchronized (queue) {
            queue.clear();
        }
        listener = null;
        state = ThreadState.DISPOSED;
    }
}
