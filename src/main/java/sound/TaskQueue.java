package sound;

import java.util.ArrayList;
import java.util.List;

/** Actions kept in order by post, run by the next flush. */
public class TaskQueue {
    private final List<Runnable> actions = new ArrayList<>();

    public void post(Runnable action) {
        actions.add(action);
    }

    /** Runs the queued actions, and those they queue, in order. */
    public void flush() {
        while (!actions.isEmpty()) {
            // The list is copied, then cleared, so actions posted while running wait for the next
            // round instead of changing the list being walked. flush returns only once a round
            // posts nothing.
            List<Runnable> due = new ArrayList<>(actions);
            actions.clear();
            for (Runnable action : due) {
                action.run();
            }
        }
    }
}
