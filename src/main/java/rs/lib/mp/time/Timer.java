/*
 * Schedules one shared fire function on the main thread's controller. Each fire counts a repeat,
 * either schedules the next delay or stops, and then dispatches. setTicking(false) cancels the
 * scheduled fire and keeps the time left, and setTicking(true) schedules that time again.
 */
package rs.lib.mp.time;

import core.Platform;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * Fires its event after each delay on the main thread's clock, repeatCount times (0: until
 * stopped). reset() stops it and counts the repeats again from zero.
 */
public class Timer {
    public final EventDispatcher<Event> event = new EventDispatcher<>();
    /** The same signal as event. */
    public final EventDispatcher<Event> onTick = event;
    /**
     * A third name for the same dispatcher, so listeners added through any of the three hear every
     * fire.
     */
    public final EventDispatcher<Event> tickEvent = event;
    private long delay;
    private final int repeatCount;
    private boolean running = false;
    private boolean ticking = true;
    private int count = 0;
    private long leftMs = 0;
    private long dueMs = 0;
    /**
     * Held in one field because cancelTask matches by identity; a new lambda each time could not
     * be cancelled.
     */
    private final Function0<Unit> fire = () -> {
        onFire();
        return Unit.INSTANCE;
    };

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
    }

    public Timer(long delay) {
        this(delay, 0);
    }

    private void onFire() {
        if (!running) {
            return;
        }
        count++;
        // With repeatCount 3, fires 1 and 2 schedule again and fire 3 stops the timer, yet it
        // still dispatches. Because scheduling comes before the dispatch, a listener that calls
        // stop() cancels the next fire.
        if (repeatCount != 0 && count >= repeatCount) {
            running = false;
        } else {
            schedule(delay);
        }
        event.dispatch(new Event("timer"));
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        schedule(delay);
    }

    private void schedule(long delayMs) {
        leftMs = delayMs;
        // Not ticking: only the time left is kept, and setTicking(true) schedules it later.
        if (!ticking) {
            return;
        }
        dueMs = Platform.currentTimeMs() + delayMs;
        Platform.getMainThread().scheduleTask(fire, delayMs);
    }

    public boolean isTicking() {
        return ticking;
    }

    /** While not ticking the timer holds: a running timer keeps the time left and goes on from there. */
    public void setTicking(boolean ticking) {
        if (this.ticking == ticking) {
            return;
        }
        this.ticking = ticking;
        if (!running) {
            return;
        }
        if (ticking) {
            schedule(leftMs);
        } else {
            // Due at 5000 with the clock at 3200 leaves 1800; an overdue fire leaves 0.
            leftMs = Math.max(0, dueMs - Platform.currentTimeMs());
            Platform.getMainThread().cancelTask(fire);
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        Platform.getMainThread().cancelTask(fire);
    }

    public void reset() {
        stop();
        // stop() alone keeps the count: after 2 of 3 fires, stop and start fire only once more.
        count = 0;
    }

    public void setRunning(boolean running) {
        if (running) {
            start();
        } else {
            stop();
        }
    }

    public void dispose() {
        stop();
        event.removeAll();
    }
}
