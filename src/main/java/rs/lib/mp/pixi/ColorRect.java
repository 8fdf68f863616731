/*
 * A plain coloured rectangle whose content size is set directly and feeds the display object's
 * width, height and scaling.
 */
package rs.lib.mp.pixi;

/** A rectangle filled with one colour (0xRRGGBB). */
public class ColorRect extends DisplayObject {
    private int color = 0xFFFFFF;
    private float rectWidth;
    private float rectHeight;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(float width, float height) {
        // setWidth only rescales and does nothing while the content size is 0, so the size must be
        // set here first.
        rectWidth = width;
        rectHeight = height;
    }

    @Override
    protected float getContentWidth() {
        return rectWidth;
    }

    @Override
    protected float getContentHeight() {
        return rectHeight;
    }
}
