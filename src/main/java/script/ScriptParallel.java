package script;

import java.util.ArrayList;

import rs.lib.mp.event.EventListener;

/**
 * Scripts run side by side: they all start with it and are ticked by it, and it comes to its end
 * once every one of them has ended. Cancelled, it cancels those still running.
 */
public class ScriptParallel extends ScriptBase {
    private final ArrayList<Script> children = new ArrayList<>();

    private final EventListener<ScriptEvent> onChildFinish = event -> {
        // The listener removes itself, so each child's end is heard once.
        event.script.onFinished.remove(this.onChildFinish);
        // Ends only once no child still runs. With no children it never ends by itself.
        for (Script child : children) {
            if (child.isRunning()) {
                return;
            }
        }
        finish();
    };

    public void add(Script script) {
        children.add(script);
    }

    @Override
    protected void doStart() {
        // The loop runs over a copy, so the list may change while the children are handled.
        for (Script child : new ArrayList<>(children)) {
            // Listeners and play state are set on every child before any child starts.
            child.onFinished.add(onChildFinish);
            child.setPlay(isPlay());
        }
        for (Script child : new ArrayList<>(children)) {
            // A child's end may already have ended this script; then the remaining children are
            // not started.
            if (isRunning()) {
                child.start();
            }
        }
    }

    @Override
    protected void doTick(long deltaMs) {
        for (Script child : new ArrayList<>(children)) {
            // Children with their own ticker are not stepped here, so none is stepped twice.
            if (child.isRunning() && child.getTicker() == null) {
                child.tick(deltaMs);
            }
        }
    }

    @Override
    protected void doPlay(boolean play) {
        for (Script child : children) {
            child.setPlay(play);
        }
    }

    @Override
    protected void doFinish() {
        for (Script child : new ArrayList<>(children)) {
            // The listener is removed before cancelling, so the cancelled children do not call
            // finish() here.
            child.onFinished.remove(onChildFinish);
            if (child.isRunning()) {
                child.cancel();
            }
        }
    }
}
