/*
 * Only stores a line's colour, its thickness (1 by default) and its two end points, which both
 * start at the origin. setStart and setEnd keep the given vector itself, not a copy, so later
 * changes to that vector move the line.
 */
package rs.lib.mp.pixi;

import geom.Vector2;

/** A straight line from a start to an end point, of a colour and thickness. */
public class Line extends Container {
    private int color;
    private float thickness = 1f;
    private Vector2 start = new Vector2(0f);
    private Vector2 end = new Vector2(0f);

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public Vector2 getStart() {
        return start;
    }

    public void setStart(Vector2 start) {
        this.start = start;
    }

    public Vector2 getEnd() {
        return end;
    }

    public void setEnd(Vector2 end) {
        this.end = end;
    }
}
