/*
 * The event that Task dispatches, holding its type string and the task that sent it.
 */
package rs.lib.mp.task;

import rs.lib.mp.event.Event;

public class TaskEvent extends Event {
    private final Task task;

    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
