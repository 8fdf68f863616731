package rs.lib.mp.pixi;

/**
 * A pointer event at stage coordinates: its action (0 down, 1 up, 2 move, 3 cancel) and whether it
 * comes from the primary pointer.
 */
public class RsMotionEvent extends InteractionEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;

    private final int action;
    private final boolean primary;
    /** Set by a listener that has taken the event in. */
    public boolean handled = false;

    public RsMotionEvent(int action, float x, float y, boolean primary) {
        // Every motion event has the type "motion", so its action decides the kind; the overrides
        // below read the action, not the type.
        super("motion");
        this.action = action;
        this.x = x;
        this.y = y;
        this.primary = primary;
    }

    public int getAction() {
        return action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isConsumed() {
        // consumed is kept in Event, apart from handled; each is set on its own.
        return consumed;
    }

    public boolean isDown() {
        return action == ACTION_DOWN;
    }

    public boolean isMove() {
        return action == ACTION_MOVE;
    }

    public boolean isUp() {
        return action == ACTION_UP;
    }

    public boolean isEnd() {
        // A cancel ends the press just as an up does.
        return action == ACTION_UP || action == ACTION_CANCEL;
    }
}
