package script;

/**
 * Waits for its duration of ticker time, then finishes. stop() ends it early, as a cancel: its
 * listeners see it cancelled and finished (ended before its time). A reusable one may be started
 * again after its end.
 */
public class DelayScript extends Script {
    private long duration;
    private long elapsed = 0;
    private boolean reusable = false;
    public boolean finished = false;

    public DelayScript(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDelay(long delay) {
        this.duration = delay;
    }

    /** The time left until it finishes. */
    public long getRemaining() {
        // Never negative; a tick may overshoot, so duration 100 with elapsed 116 gives 0.
        return Math.max(0, duration - elapsed);
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isReusable() {
        return reusable;
    }

    /** An inactive delay does not count its time. */
    public void setActive(boolean active) {
        // While paused, elapsed keeps its value and counts on once play resumes.
        setPlay(active);
    }

    public boolean getFinished() {
        return finished;
    }

    public void stop() {
        // Stopping a delay that is not running does nothing, and finished keeps its value.
        if (!running) {
            return;
        }
        finished = true;
        cancel();
    }

    @Override
    protected void doStart() {
        // A restart counts from zero again.
        elapsed = 0;
        finished = false;
    }

    @Override
    protected void doTick(long deltaMs) {
        elapsed += deltaMs;
        // For example, duration 1000 with 16 ms ticks finishes on the 63rd tick, at 1008 ms.
        if (elapsed >= duration) {
            finish();
        }
    }
}
