package script;

/**
 * A script with a finish callback besides the finish signal, and children run with their own
 * callbacks.
 */
public class ScriptBase extends Script {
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
