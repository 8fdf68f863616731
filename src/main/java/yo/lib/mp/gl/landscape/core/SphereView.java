package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.Container;

/**
 * The sky dome behind a landscape, drawn by the renderer from a sphere of domeSize pixels; the
 * landscape scales it to its own size.
 */
public class SphereView extends Container {
    /**
     * 400 until setDomeSize; getWidth and getHeight derive from it.
     */
    private float domeSize = 400f;
    private float originX;
    private float originY;
    private float widthScale = 1f;
    private float pixelRatio = 1f;

    public SphereView() {
        setName("sphere");
    }

    public float getDomeSize() {
        return domeSize;
    }

    public void setDomeSize(float domeSize) {
        this.domeSize = domeSize;
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    /**
     * Sets both axes at once; width and height follow from it.
     */
    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public float getWidthScale() {
        return widthScale;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    public void setPixelRatio(float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    /** The dome's size on screen. */
    @Override
    public float getWidth() {
        // For example, domeSize 400 and scale x 1.5 give 600. widthScale and pixelRatio are only
        // kept here and play no part.
        return domeSize * getScaleX();
    }

    @Override
    public float getHeight() {
        return domeSize * getScaleY();
    }
}
