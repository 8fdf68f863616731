/*
 * A task base whose subclasses produce a value of type Result from compute, bound at construction
 * to the thread from Platform.getThread.
 */
package rs.lib.mp.task;

import core.Platform;

public abstract class ResultTask<Result> extends Task {
    public ResultTask() {
        super(Platform.getThread());
    }

    public abstract Result compute();
}
