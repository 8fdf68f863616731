package rs.lib.mp.time;

import core.Platform;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * A moment in time at a place's time zone. A live moment follows the platform clock; a fixed one
 * stays where it was set.
 */
public class Moment {
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    private long timeMs;
    private float timeZone;
    /**
     * A new moment is live: getTimeMs follows the clock until setTimeMs fixes it.
     */
    private boolean live = true;

    public Moment() {
        timeMs = Platform.currentTimeMs();
    }

    /** UTC milliseconds. */
    public long getTimeMs() {
        return live ? Platform.currentTimeMs() : timeMs;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
        live = false;
        onChange.dispatch(new Event("change"));
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        // Going live keeps timeMs, which is used again after setLive(false).
        this.live = live;
        onChange.dispatch(new Event("change"));
    }

    /** Hours east of UTC. */
    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        // Changing the zone sends no change event.
        this.timeZone = timeZone;
    }

    /** Local milliseconds: UTC milliseconds shifted by the time zone. */
    public long getLocalTimeMs() {
        // E.g. zone 5.5 adds 19,800,000 ms.
        return getTimeMs() + (long) (timeZone * 3600000f);
    }

    /** The local hour of day, with its fraction. */
    public float getLocalRealHour() {
        // floorMod keeps the result in 0 to 86,399,999 ms, also before 1970. E.g. 45,000,000 ms
        // gives 12.5.
        long dayMs = Math.floorMod(getLocalTimeMs(), 86400000L);
        return dayMs / 3600000f;
    }
}
