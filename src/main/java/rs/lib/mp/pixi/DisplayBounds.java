package rs.lib.mp.pixi;

/** The bounds of a container's children, in the container's coordinates. */
public final class DisplayBounds {
    private DisplayBounds() {
    }

    public static Rectangle compute(DisplayObjectContainer container) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (DisplayObject child : container.getChildren()) {
            left = Math.min(left, child.getX());
            top = Math.min(top, child.getY());
            right = Math.max(right, child.getX() + child.getWidth());
            bottom = Math.max(bottom, child.getY() + child.getHeight());
        }
        if (left > right) {
            return new Rectangle();
        }
        return new Rectangle(left, top, right - left, bottom - top);
    }
}
