/*
 * A solid rectangle that starts white and zero-sized. setSize stores the size that the content
 * width and height report, and the colour is only held here.
 */
package rs.lib.mp.pixi;

/** A rectangle filled with one colour (0xRRGGBB). */
public class Quad extends DisplayObject {
    private int color = 0xFFFFFF;
    private float quadWidth;
    private float quadHeight;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(float width, float height) {
        quadWidth = width;
        quadHeight = height;
    }

    @Override
    protected float getContentWidth() {
        return quadWidth;
    }

    @Override
    protected float getContentHeight() {
        return quadHeight;
    }
}
