package rs.lib.mp.event;

/** An event that carries what changed. */
public class DeltaEvent extends ChangeEvent {
    public Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }

    public DeltaEvent(Object delta) {
        // The type is "change".
        this("change", delta);
    }
}
