package yo.lib.mp.model.landscape;

import rs.lib.mp.pixi.PixiPoint;

/** How a landscape view shows its landscape: the scale of its pixels and the pan of their origin. */
public class LandscapeTransform {
    private float scale = 1f;
    /**
     * Final: the pan is changed in place through the point getPan returns.
     */
    private final PixiPoint pan = new PixiPoint();

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public PixiPoint getPan() {
        return pan;
    }
}
