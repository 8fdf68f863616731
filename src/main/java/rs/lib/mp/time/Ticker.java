package rs.lib.mp.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** The frame clock: each tick tells its listeners how much time passed since the last one. */
public class Ticker {
    public final EventDispatcher<Event> onTick = new EventDispatcher<>();
    /**
     * One event object serves every tick, so listeners should not keep it.
     */
    private final Event tickEvent = new Event("tick");
    private long time = 0;
    private long deltaMs = 0;
    private long frame = 0;
    private boolean running = true;

    /** Advances the clock by the given milliseconds and, while running, calls the listeners. */
    public void tick(long deltaMs) {
        // A stopped ticker drops the step: time, frame and delta keep their values and the given
        // milliseconds are never added later.
        if (!running) {
            return;
        }
        this.deltaMs = deltaMs;
        time += deltaMs;
        frame++;
        onTick.dispatch(tickEvent);
    }

    public long getTime() {
        return time;
    }

    public long getDeltaMs() {
        return deltaMs;
    }

    /** The last frame's time in seconds. */
    public float getDelta() {
        // For example, 16 ms gives 0.016 s.
        return deltaMs / 1000f;
    }

    public long getFrame() {
        return frame;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The same as setRunning.
     */
    public void setEnabled(boolean enabled) {
        setRunning(enabled);
    }
}
