package rs.lib.mp.event;

/** An event telling that something changed. */
public class ChangeEvent extends Event {
    /**
     * Carries only its type.
     */
    public ChangeEvent(String type) {
        super(type);
    }
}
