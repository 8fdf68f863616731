package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

/** An input event (touch, mouse or key) handed to the stage; a listener that handles it consumes it. */
public class InteractionEvent extends Event {
    public float x;
    public float y;

    public InteractionEvent(String type) {
        super(type);
    }

    /**
     * x and y are stage coordinates; the constructor without them leaves both at 0.
     */
    public InteractionEvent(String type, float x, float y) {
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
        // The constant comes first, so a null type reads as false instead of throwing.
        return "down".equals(type);
    }

    public boolean isCancelled() {
        return "cancel".equals(type);
    }

    /** A press began: the touch's first event. */
    public boolean isBegan() {
        return isDown();
    }

    /** A pressed pointer moved. */
    public boolean isMove() {
        return "move".equals(type);
    }

    /** The press ended: released or cancelled. */
    public boolean isEnd() {
        // A cancel counts as an end, so end handling also runs when a touch is cancelled.
        return "up".equals(type) || isCancelled();
    }

    /**
     * Off until a listener sets it.
     */
    private boolean passThrough = false;

    /** Whether the touch goes on to what lies under the one that has it. */
    public boolean isPassThrough() {
        return passThrough;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }
}
