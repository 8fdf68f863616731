package rs.lib.mp.task;

/** Builds a task where it is to run: a ThreadTask calls it on its thread. */
public interface TaskBuilder {
    /**
     * Called on the thread the built task is to run on.
     */
    Task build();
}
