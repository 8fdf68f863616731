/*
 * Keeps a task's lifecycle in boolean flags. start() refuses a second start, and finish() runs at
 * most once, whether done, errorFinish or cancel triggered it. retry() clears a failure so that
 * doStart runs again. The hooks doInit, doStart, doCancel, doFinish, doRetry and doDispose are
 * empty here for subclasses to fill. Progress and label changes go out through their own
 * dispatchers, and dispose() removes the listeners from all four dispatchers and drops the
 * callback.
 */
package rs.lib.mp.task;

import core.Platform;
import rs.lib.mp.RsError;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.thread.WorkerThread;

/**
 * A unit of work that starts once and finishes once: with success, with an error, or cancelled.
 * Subclasses do their work in doStart and call done() or errorFinish(); a task whose doStart leaves
 * it running finishes later. On finish the onFinishCallback is called, then onFinishSignal.
 */
public class Task {
    /**
     * Receives the same "finish" event that onFinishSignal dispatches right after it.
     */
    public interface Callback {
        void onFinish(TaskEvent event);
    }

    public final EventDispatcher<TaskEvent> onStartSignal = new EventDispatcher<>();
    public final EventDispatcher<TaskEvent> onFinishSignal = new EventDispatcher<>();
    public final EventDispatcher<TaskEvent> onProgressSignal = new EventDispatcher<>();
    public final EventDispatcher<TaskEvent> onLabelChangeSignal = new EventDispatcher<>();
    /**
     * Only one callback is held, so setting it replaces the previous one, and finish() calls it
     * before the signal's listeners.
     */
    public Callback onFinishCallback;

    private final WorkerThread thread;
    private String name;
    private String label;
    private long units = 0;
    /**
     * Stays -1 until progress() sets it; this class only stores the value.
     */
    private long totalUnits = -1;
    private boolean started = false;
    private boolean running = false;
    private boolean finished = false;
    private boolean cancelled = false;
    private boolean disposed = false;
    private boolean userCanRetryAfterError = false;
    private RsError error;

    public Task() {
        this(Platform.getThread());
    }

    public Task(WorkerThread thread) {
        this.thread = thread;
    }

    public void setOnFinishCallbackFun(kotlin.jvm.functions.Function1<TaskEvent, kotlin.Unit> callback) {
        // Adapts the Kotlin function through a method reference and drops its Unit result; null
        // clears the callback.
        onFinishCallback = callback == null ? null : callback::invoke;
    }

    public final void start() {
        // Even a finished task throws here, so retry() is the only way to run doStart again.
        if (started) {
            throw new IllegalStateException("Task started twice: " + this);
        }
        started = true;
        running = true;
        doInit();
        // doInit may finish the task itself; then the finish event has already gone out, and
        // neither the start signal nor doStart runs.
        if (finished) {
            return;
        }
        onStartSignal.dispatch(new TaskEvent("start", this));
        doStart();
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    /** Finishes the task with success. */
    public void done() {
        finish(null);
    }

    public void errorFinish(RsError error) {
        finish(error);
    }

    public void cancel() {
        if (finished) {
            return;
        }
        // Set before doCancel and finish(null), so the hook and the finish listeners already see
        // isCancelled true while getError stays null.
        cancelled = true;
        doCancel();
        finish(null);
    }

    protected void doCancel() {
    }

    private void finish(RsError error) {
        // A second done, errorFinish or cancel is ignored, so the first error stays.
        if (finished) {
            return;
        }
        // The state is set before doFinish and the notifications, so they see isFinished true,
        // isRunning false and the error.
        this.error = error;
        running = false;
        finished = true;
        TaskEvent event = new TaskEvent("finish", this);
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        onFinishSignal.dispatch(event);
    }

    protected void doFinish(TaskEvent event) {
    }

    /**
     * Runs a task that finished with an error on: doRetry adds what is to be tried again, then
     * doStart runs (doInit does not run again).
     */
    public void retry() {
        // A task that was cancelled without an error throws here too.
        if (!finished || error == null) {
            throw new IllegalStateException("Only a failed task can be retried: " + this);
        }
        // The flag's value is read before anything changes and is handed to doRetry as manual.
        boolean manual = userCanRetryAfterError;
        error = null;
        // Cleared so that a later done, errorFinish or cancel can finish the task again.
        finished = false;
        doRetry(manual);
        running = true;
        onStartSignal.dispatch(new TaskEvent("start", this));
        doStart();
    }

    protected void doRetry(boolean manual) {
    }

    /**
     * Not checked against the state: the values are stored as given and dispatched even after
     * finish.
     */
    public void progress(long units, long totalUnits) {
        this.units = units;
        this.totalUnits = totalUnits;
        onProgressSignal.dispatch(new TaskEvent("progress", this));
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // Set before doDispose, so a nested dispose() from the hook or from a listener returns
        // early.
        disposed = true;
        doDispose();
        onFinishSignal.removeAll();
        onProgressSignal.removeAll();
        onLabelChangeSignal.removeAll();
        onStartSignal.removeAll();
        onFinishCallback = null;
    }

    protected void doDispose() {
    }

    public WorkerThread getThread() {
        return thread;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // A null-safe comparison: calling setLabel("a") twice dispatches only once.
        if (label == null ? this.label == null : label.equals(this.label)) {
            return;
        }
        this.label = label;
        onLabelChangeSignal.dispatch(new TaskEvent("labelChange", this));
    }

    public long getUnits() {
        return units;
    }

    public long getTotalUnits() {
        return totalUnits;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccess() {
        // A cancelled task is finished with a null error but is not a success.
        return finished && !cancelled && error == null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public RsError getError() {
        return error;
    }

    /**
     * Changes only the error: no finish event is sent and the finished flag is left as it is.
     */
    public void setError(RsError error) {
        this.error = error;
    }

    public boolean getUserCanRetryAfterError() {
        return userCanRetryAfterError;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    @Override
    public String toString() {
        // For example, a plain Task named "load" prints as Task(load), and an unnamed one prints
        // as Task.
        return getClass().getSimpleName() + (name != null ? "(" + name + ")" : "");
    }
}
