package yo.lib.mp.gl.landscape.core;

/** A point of a landscape in its vector units: x, height y (NaN where it is not given) and depth z. */
public class LandscapeVectorPoint {
    public final float x;
    /**
     * NaN marks no height; test it with Float.isNaN, as NaN never equals itself.
     */
    public final float y;
    public final float z;

    public LandscapeVectorPoint(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A point on the ground plane: x and depth z, no height. */
    public static LandscapeVectorPoint create(float x, float z) {
        return new LandscapeVectorPoint(x, Float.NaN, z);
    }
}
