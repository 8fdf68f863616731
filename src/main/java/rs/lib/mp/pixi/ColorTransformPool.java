package rs.lib.mp.pixi;

/** Hands out colour transforms (red, green, blue, alpha multipliers, then offsets), set to identity. */
public class ColorTransformPool {
    private static final ColorTransformPool instance = new ColorTransformPool();

    public static ColorTransformPool getInstance() {
        return instance;
    }

    /**
     * A new array on each call, so a caller may change it without touching another caller's
     * transform.
     */
    public float[] obtainColorTransform() {
        return new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
    }

    /** A transform for what shines by itself. */
    public float[] obtainLightTransform() {
        // The same identity transform as obtainColorTransform.
        return obtainColorTransform();
    }
}
