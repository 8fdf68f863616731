package script;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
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
            // Every script event is named "finish", even the ones onStart tells.
            super("finish");
            this.script = script;
        }

        public Script getScript() {
            return script;
        }
    }

    /** The script's end told to a function of the script, so that a lambda may be the callback. */
    public interface FinishCallback extends Function1<ScriptBase, Unit> {
        void onFinish(ScriptBase script);

        @Override
        default Unit invoke(ScriptBase script) {
            onFinish(script);
            return Unit.INSTANCE;
        }
    }

    /** The callback form some callers give a script. */
    public interface Listener {
        void onFinish(ScriptBase script);
    }

    /** The callback form the actors' scripts are given; it is a finish callback. */
    public interface ActorCallbackListener extends FinishCallback {
    }

    /**
     * The same field that the getters and setters of both names read and write.
     */
    public Function1<? super ScriptBase, Unit> onFinishCallback;
    public Listener listener;

    public Function1<? super ScriptBase, Unit> getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(Function1<? super ScriptBase, Unit> onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    /** The finish callback, under the name some callers give it. */
    public Function1<? super ScriptBase, Unit> getFinishListener() {
        return onFinishCallback;
    }

    public void setFinishListener(Function1<? super ScriptBase, Unit> finishListener) {
        this.onFinishCallback = finishListener;
    }

    /** Runs the child as the sub-script; the callback hears its end. */
    public void runChild(ScriptBase child, FinishCallback callback) {
        // Replaces any callback the child had.
        child.onFinishCallback = callback;
        runSubScript(child);
    }

    /** Ends the script from outside, like cancel. */
    public void stop() {
        // Listeners and callbacks see the script as cancelled.
        cancel();
    }

    @Override
    protected void afterFinish() {
        // Both hooks run after the onFinished listeners, on finish and on cancel alike: the
        // callback first, then listener.
        Function1<? super ScriptBase, Unit> callback = onFinishCallback;
        if (callback != null) {
            callback.invoke(this);
        }
        Listener l = listener;
        if (l != null) {
            l.onFinish(this);
        }
    }
}
