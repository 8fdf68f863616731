package rs.lib.mp.task;

import kotlin.Unit;
import rs.lib.mp.thread.WorkerThread;

/**
 * Runs a task on another thread: the inner task is built and started there, and when it finishes
 * this task finishes the same way (success, error or cancel) on its own thread.
 */
public class ThreadTask extends Task {
    private final WorkerThread innerThread;
    private final TaskBuilder builder;
    private Task innerTask;

    public ThreadTask(WorkerThread innerThread, TaskBuilder builder) {
        this.innerThread = innerThread;
        this.builder = builder;
    }

    public Task getInnerTask() {
        return innerTask;
    }

    @Override
    protected void doStart() {
        innerThread.addTask(() -> {
            // This task was cancelled or finished before the inner thread got here, so nothing is
            // built.
            if (!isRunning()) {
                return Unit.INSTANCE;
            }
            Task task = builder.build();
            innerTask = task;
            // The inner result is handed back to this task's thread, so this task finishes only
            // there.
            task.onFinishSignal.add(event -> getThread().addTask(() -> {
                finishAsInner(task);
                return Unit.INSTANCE;
            }));
            task.start();
            return Unit.INSTANCE;
        });
    }

    private void finishAsInner(Task task) {
        // This task may have been cancelled while the result was on its way.
        if (!isRunning()) {
            return;
        }
        if (task.isCancelled()) {
            cancel();
        } else if (task.getError() != null) {
            errorFinish(task.getError());
        } else {
            done();
        }
    }

    @Override
    protected void doCancel() {
        Task task = innerTask;
        // The cancel runs on the inner thread. Before the inner task is built, there is none to
        // cancel.
        if (task != null && task.isRunning()) {
            innerThread.addTask(() -> {
                task.cancel();
                return Unit.INSTANCE;
            });
        }
    }
}
