package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.thread.WorkerThread;

/**
 * Runs its children one after another, in the order they were added; children may be added until
 * the last one has finished, also from a child's finish handler. It finishes once: with success when
 * every child has, or with the first child's error. The progress counts finished children.
 */
public class CompositeTask extends Task {
    private final List<Task> children = new ArrayList<>();
    private int nextIndex = 0;
    private Task current;

    private final EventListener<TaskEvent> onChildFinish = event -> handleChildFinish(event.getTask());

    public CompositeTask() {
        super();
    }

    public CompositeTask(WorkerThread thread) {
        super(thread);
    }

    public void add(Task task) {
        add(task, false, "successive");
    }

    /** The flag and the mode are kept for the callers; children always run in succession. */
    public void add(Task task, boolean parallel, String mode) {
        if (isFinished()) {
            throw new IllegalStateException("Task added to a finished " + this);
        }
        children.add(task);
        // A child that has already finished gets no listener. startNext reads its result when it
        // reaches it.
        if (!task.isFinished()) {
            task.onFinishSignal.add(onChildFinish);
        }
        // A child added while the composite is idle after doStart starts at once. Inside a start,
        // the running loop picks it up.
        if (isRunning() && current == null && isStartedBody && !starting) {
            startNext();
        }
    }

    /** Drops a child that has finished or has not started. */
    public void remove(Task task) {
        int index = children.indexOf(task);
        // The running child can't be removed. Removing one before nextIndex moves the index back,
        // so no child is skipped.
        if (index != -1 && task != current) {
            task.onFinishSignal.remove(onChildFinish);
            children.remove(index);
            if (index < nextIndex) {
                nextIndex--;
            }
        }
    }

    public List<Task> getChildren() {
        return children;
    }

    private boolean isStartedBody = false;

    @Override
    protected void doStart() {
        isStartedBody = true;
        startNext();
    }

    private void startNext() {
        // Loops rather than recursing, so a long run of children that finish at once doesn't
        // deepen the stack.
        while (isRunning() && current == null) {
            // With no children left, or none at all, the task succeeds.
            if (nextIndex >= children.size()) {
                done();
                return;
            }
            Task task = children.get(nextIndex++);
            if (task.isFinished()) {
                // A child that was started and finished before it was added counts as it ended.
                if (!task.isSuccess() && !task.isCancelled()) {
                    errorFinish(task.getError());
                    return;
                }
                continue;
            }
            current = task;
            if (!task.isStarted()) {
                // A child that finishes inside start is handled by this loop, not by a nested one.
                starting = true;
                task.start();
                starting = false;
            }
        }
    }

    private boolean starting = false;

    private void handleChildFinish(Task task) {
        task.onFinishSignal.remove(onChildFinish);
        // Ignores a child that isn't the running one, such as one cancelled by doCancel, and any
        // finish after this task ended.
        if (task != current || !isRunning()) {
            return;
        }
        current = null;
        // Counts handled children over all added, e.g. (2, 5) once the second of five ends.
        progress(nextIndex, children.size());
        if (!task.isSuccess() && !task.isCancelled()) {
            errorFinish(task.getError());
            return;
        }
        // Inside a child's start, the loop in startNext carries on by itself.
        if (!starting) {
            startNext();
        }
    }

    @Override
    protected void doCancel() {
        if (current != null) {
            Task task = current;
            // current is cleared first, so the child's finish is ignored by handleChildFinish.
            current = null;
            task.cancel();
        }
    }
}
