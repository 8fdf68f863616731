package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

/** An input event (touch, mouse or key) handed to the stage; a listener that handles it consumes it. */
public class Behavior extends Event {
    public float x;
    public float y;

    public Behavior(String type) {
        super(type);
    }
}
