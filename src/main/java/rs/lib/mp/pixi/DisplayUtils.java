package rs.lib.mp.pixi;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Sizes a node: a sized one takes the size, another is scaled to it. */
    public static void setSize(DisplayObject dob, float width, float height) {
        // Nodes that hold their own size take it directly. Others change their scale, which does
        // nothing while their content size is zero.
        if (dob instanceof rs.lib.mp.gl.ui.Container) {
            ((rs.lib.mp.gl.ui.Container) dob).setSize(width, height);
        } else if (dob instanceof ColorRect) {
            ((ColorRect) dob).setSize(width, height);
        } else {
            dob.setWidth(width);
            dob.setHeight(height);
        }
    }
}
