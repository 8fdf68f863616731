package rs.lib.mp.event;

/** A named event; a listener may mark it consumed. */
public class Event {
    public String type;
    /**
     * EventBase.dispatchEvent calls every listener whatever this flag holds.
     */
    public boolean consumed = false;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
