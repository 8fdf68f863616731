/*
 * Every static method here forwards to the context's computeColorTransform, which gets the given
 * array, a distance and an optional layer. Each name comes in two overloads: one passes the layer
 * on as given, the other passes null. No method keeps state, and the private constructor blocks
 * instances.
 */
package yo.lib.mp.gl.landscape.context;

/**
 * The static form of the context's tint of a thing at a distance in the landscape
 * ({@link LandscapeContext#computeColorTransform(float[], float, String)}), under the names its
 * callers give it.
 */
public final class LandscapeColorTransform {
    private LandscapeColorTransform() {
    }

    /**
     * The only method that calls the context; it returns nothing, so any result reaches the caller
     * through ct alone.
     */
    public static void updateColorTransform(LandscapeContext context, float[] ct, float distance, String layer) {
        context.computeColorTransform(ct, distance, layer);
    }

    /**
     * Passes null as the layer; what null means is left to the context.
     */
    public static void updateColorTransform(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    public static void applyColorTransform(LandscapeContext context, float[] ct, float distance, String layer) {
        updateColorTransform(context, ct, distance, layer);
    }

    public static void applyColorTransform(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    /**
     * Same call as the overloads above; only the name differs.
     */
    public static void applyDepth(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    public static void applyDepth(LandscapeContext context, float[] ct, float distance, String layer) {
        updateColorTransform(context, ct, distance, layer);
    }

    public static void updateTransform(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    public static void updateTransform(LandscapeContext context, float[] ct, float distance, String layer) {
        updateColorTransform(context, ct, distance, layer);
    }

    public static void build(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    public static void build(LandscapeContext context, float[] ct, float distance, String layer) {
        updateColorTransform(context, ct, distance, layer);
    }

    public static void transform(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    public static void transform(LandscapeContext context, float[] ct, float distance, String layer) {
        updateColorTransform(context, ct, distance, layer);
    }
}
