/*
 * A mutable point whose fields callers write directly. copyFrom takes both coordinates, and
 * toString prints the point as (x, y).
 */
package rs.lib.mp.pixi;

public class PixiPoint {
    public float x;
    public float y;

    public PixiPoint() {
    }

    public PixiPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(PixiPoint point) {
        x = point.x;
        y = point.y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
