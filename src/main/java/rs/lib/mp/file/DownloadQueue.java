package rs.lib.mp.file;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.task.Task;

/**
 * Downloads one at a time: a download registers its task, and a later one first waits for the
 * pending task, the last registered that has not finished.
 */
public final class DownloadQueue {
    private static final List<Task> tasks = new ArrayList<>();

    private DownloadQueue() {
    }

    public static void register(Task task) {
        tasks.add(task);
    }

    public static Task getPendingTask() {
        // Finished tasks are dropped only here, when someone asks for the pending one.
        tasks.removeIf(Task::isFinished);
        // Null when every registered task has finished.
        return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
    }
}
