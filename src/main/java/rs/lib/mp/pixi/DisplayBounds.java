package rs.lib.mp.pixi;

import java.util.function.Predicate;

/** The bounds of what a container's children draw, in the container's coordinates. */
public final class DisplayBounds {
    private DisplayBounds() {
    }

    public static Rectangle compute(DisplayObjectContainer container) {
        return compute(container, dob -> true);
    }

    /**
     * The bounds of the shown children the filter takes, and of theirs: each child's own box (a
     * container's children, else its size) placed by its position, pivot and scale, which mirrors
     * it where it is negative.
     */
    public static Rectangle compute(DisplayObjectContainer container, Predicate<DisplayObject> filter) {
        // The edges start inverted so the first counted child sets all four; if no child counts,
        // left stays above right.
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (DisplayObject child : container.getChildren()) {
            if (!child.isVisible() || !filter.test(child)) {
                continue;
            }
            Rectangle r = child instanceof DisplayObjectContainer ? compute((DisplayObjectContainer) child, filter)
                : new Rectangle(0f, 0f, child.getContentWidth(), child.getContentHeight());
            // An empty box adds nothing, so an empty child container does not pull the bounds out
            // to its origin.
            if (r.width == 0f && r.height == 0f) {
                continue;
            }
            // Example: x 10, pivot 5, scale -2 and a box from 0 to 4 give x1 20 and x2 12, which
            // min and max put back in order.
            float x1 = child.getX() + (r.x - child.getPivotX()) * child.getScaleX();
            float x2 = child.getX() + (r.x + r.width - child.getPivotX()) * child.getScaleX();
            float y1 = child.getY() + (r.y - child.getPivotY()) * child.getScaleY();
            float y2 = child.getY() + (r.y + r.height - child.getPivotY()) * child.getScaleY();
            left = Math.min(left, Math.min(x1, x2));
            right = Math.max(right, Math.max(x1, x2));
            top = Math.min(top, Math.min(y1, y2));
            bottom = Math.max(bottom, Math.max(y1, y2));
        }
        // No child counted: an empty rectangle at the origin.
        if (left > right) {
            return new Rectangle();
        }
        return new Rectangle(left, top, right - left, bottom - top);
    }
}
