package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

/** An input event (touch, mouse or key) handed to the stage; a listener that handles it consumes it. */
public class Behavior extends Event {
    public float x;
    public float y;

    public Behavior(String type) {
        super(type);
    }

    public Behavior(String type, float x, float y) {
        super(type);
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** A press: a finger or a button went down. */
    public boolean isDown() {
        return "down".equals(type);
    }

    public boolean isCancelled() {
        return "cancel".equals(type);
    }
}
