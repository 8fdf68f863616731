package script;

import rs.lib.mp.event.Event;

/**
 * A script with a finish callback besides the finish signal, and children run with their own
 * callbacks.
 */
public class ScriptBase extends Script {
    /**
     * A script's event, under the name script listeners give it: Script.ScriptEvent, the one a
     * script's signals tell, is this event.
     */
    public static class ScriptEvent extends Event {
        public final Script script;

        public ScriptEvent(Script script) {
            super("finish");
            this.script = script;
        }

        public Script getScript() {
            return script;
        }
    }

    public interface FinishCallback {
        void onFinish(ScriptBase script);
    }

    /** The callback form some callers give a script. */
    public interface Listener {
        void onFinish(ScriptBase script);
    }

    /** The callback form the actors' scripts are given; it is a finish callback. */
    public interface ActorCallbackListener extends FinishCallback {
    }

    public FinishCallback onFinishCallback;
    public Listener listener;

    public FinishCallback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(FinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    /** The finish callback, under the name some callers give it. */
    public FinishCallback getFinishListener() {
        return onFinishCallback;
    }

    public void setFinishListener(FinishCallback finishListener) {
        this.onFinishCallback = finishListener;
    }

    /** Runs the child as the sub-script; the callback hears its end. */
    public void runChild(ScriptBase child, FinishCallback callback) {
        child.onFinishCallback = callback;
        runSubScript(child);
    }

    /** Ends the script from outside, like cancel. */
    public void stop() {
        cancel();
    }

    @Override
    protected void afterFinish() {
        FinishCallback callback = onFinishCallback;
        if (callback != null) {
            callback.onFinish(this);
        }
        Listener l = listener;
        if (l != null) {
            l.onFinish(this);
        }
    }
}
