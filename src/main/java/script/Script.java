package script;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A piece of behaviour that runs over time: start, ticks while it plays, then finish (its own end)
 * or cancel (stopped from outside). Either way doFinish runs and onFinished tells its listeners,
 * which read cancelled to tell the two apart. A script with a ticker ticks itself; a sub-script is
 * ticked by the script that runs it.
 */
public class Script {
    /** The event of a script's end (its start, for onStart). */
    public static class ScriptEvent extends ScriptBase.ScriptEvent {
        public ScriptEvent(Script script) {
            super(script);
        }
    }

    public final EventDispatcher<ScriptEvent> onFinished = new EventDispatcher<>();
    /** The same signal as onFinished, under the name some callers use. */
    public final EventDispatcher<ScriptEvent> onFinishSignal = onFinished;
    public final EventDispatcher<ScriptEvent> onComplete = onFinished;
    public final EventDispatcher<ScriptEvent> onFinish = onFinished;
    /** Tells that the script starts, before its own start runs. */
    public final EventDispatcher<ScriptEvent> onStart = new EventDispatcher<>();

    public boolean cancelled = false;
    public boolean running = false;
    public boolean started = false;
    private boolean complete = false;
    private boolean play = true;
    private Ticker ticker;
    protected Script subScript;
    private Script parentScript;

    /**
     * Steps by the ticker's last delta.
     */
    private final EventListener<Object> onTick = value -> tick(ticker.getDeltaMs());

    private final EventListener<ScriptEvent> onSubScriptFinish = event -> {
        // The listener removes itself, so each sub-script's end is heard once.
        event.script.onFinished.remove(this.onSubScriptFinish);
        // A newer sub-script may have taken its place; only the current one is cleared.
        if (subScript == event.script) {
            subScript = null;
        }
    };

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStarted() {
        return started;
    }

    /** True after the script came to its own end. */
    public boolean isComplete() {
        return complete;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        // A repeated value does nothing, so doPlay runs only on a change.
        if (this.play == play) {
            return;
        }
        this.play = play;
        if (subScript != null) {
            subScript.setPlay(play);
        }
        doPlay(play);
    }

    public Script getSubScript() {
        return subScript;
    }

    public Ticker getTicker() {
        return ticker;
    }

    /** The ticker that drives the script while it runs. */
    public void setTicker(Ticker ticker) {
        if (this.ticker == ticker) {
            return;
        }
        // The listener moves only while the script runs; one that is not running is added at
        // start.
        if (this.ticker != null && running) {
            this.ticker.onTick.remove(onTick);
        }
        this.ticker = ticker;
        if (ticker != null && running) {
            ticker.onTick.add(onTick);
        }
    }

    public void start() {
        if (running) {
            return;
        }
        // running is set first, so a start() from onStart or doStart returns early, and doStart
        // may already end the script.
        running = true;
        started = true;
        cancelled = false;
        complete = false;
        if (ticker != null) {
            ticker.onTick.add(onTick);
        }
        onStart.dispatch(new ScriptEvent(this));
        doStart();
    }

    /** One step of the given milliseconds, while the script runs and plays; its sub-script follows. */
    public void tick(long deltaMs) {
        // A paused script skips the step; that time is lost, not saved for later.
        if (!running || !play) {
            return;
        }
        doTick(deltaMs);
        Script sub = subScript;
        // running is checked again because doTick may have ended it. A sub-script with its own
        // ticker is left to that ticker, so it is never stepped twice.
        if (running && sub != null && sub.ticker == null) {
            sub.tick(deltaMs);
        }
    }

    /** The script's own end. */
    public void finish() {
        if (!running) {
            return;
        }
        complete = true;
        end();
    }

    /** Stops the script from outside; its sub-script is disposed first. */
    public void cancel() {
        if (!running) {
            return;
        }
        cancelled = true;
        end();
    }

    private void end() {
        // Cleared first, so a finish() or cancel() from doFinish or from the listeners returns
        // early.
        running = false;
        if (ticker != null) {
            ticker.onTick.remove(onTick);
        }
        Script sub = subScript;
        subScript = null;
        // A sub-script ends for good with its script: it is disposed.
        if (sub != null && sub.running) {
            // Its end listener is removed first, so its end is not handled here again.
            sub.onFinished.remove(onSubScriptFinish);
            sub.dispose();
        }
        // The order: ticker off, sub-script disposed, doFinish, finish listeners, then
        // afterFinish.
        doFinish();
        onFinished.dispatch(new ScriptEvent(this));
        afterFinish();
    }

    /** Runs the script as this one's sub-script: it starts now and is ticked by this one. */
    public void runSubScript(Script script) {
        Script old = subScript;
        // A running old sub-script is cancelled before the new one takes its place.
        if (old != null && old.running) {
            old.onFinished.remove(onSubScriptFinish);
            old.cancel();
        }
        subScript = script;
        script.parentScript = this;
        // The sub-script takes this script's play state before it starts.
        script.setPlay(play);
        // The listener is added before start, so a script that ends inside its own start is still
        // heard.
        script.onFinished.add(onSubScriptFinish);
        script.start();
    }

    public Script getParentScript() {
        return parentScript;
    }

    protected void doStart() {
    }

    protected void doTick(long deltaMs) {
    }

    protected void doPlay(boolean play) {
    }

    protected void doFinish() {
    }

    /** Called after the finish listeners were told. */
    protected void afterFinish() {
    }

    private boolean disposed = false;

    public void dispose() {
        // dispose is cancel plus the flag; on a script that has already ended, it only sets the
        // flag.
        disposed = true;
        cancel();
    }

    public boolean isDisposed() {
        return disposed;
    }
}
