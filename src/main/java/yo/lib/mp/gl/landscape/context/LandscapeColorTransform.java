package yo.lib.mp.gl.landscape.context;

/**
 * Tints a colour transform (multipliers r, g, b, a, then offsets r, g, b, a) for a thing at a
 * distance in the landscape: the light of the moment (darker and bluer at night) and the air
 * between it and the viewer, which pulls far things towards the colour of the air. The "light"
 * layer is what a lamp gives off: it is not darkened by the night.
 */
public final class LandscapeColorTransform {
    private static final float[] NIGHT = {0.25f, 0.3f, 0.45f};
    private static final float[] DAY_AIR = {0.75f, 0.85f, 1f};
    private static final float[] NIGHT_AIR = {0.05f, 0.07f, 0.12f};
    /** The distance at which the air takes half of the colour. */
    private static final float HALF_AIR_DISTANCE = 4000f;

    private LandscapeColorTransform() {
    }

    public static void updateColorTransform(LandscapeContext context, float[] ct, float distance, String layer) {
        boolean night = context.isNight();
        boolean light = "light".equals(layer);
        float air = Float.isNaN(distance) || distance <= 0f ? 0f : distance / (distance + HALF_AIR_DISTANCE);
        float[] airColor = night ? NIGHT_AIR : DAY_AIR;
        for (int i = 0; i < 3; i++) {
            float multiplier = night && !light ? NIGHT[i] : 1f;
            ct[i] = multiplier * (1f - air);
            ct[4 + i] = airColor[i] * air;
        }
        ct[3] = 1f;
        ct[7] = 0f;
    }

    public static void updateColorTransform(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

    public static void applyColorTransform(LandscapeContext context, float[] ct, float distance, String layer) {
        updateColorTransform(context, ct, distance, layer);
    }

    public static void applyColorTransform(LandscapeContext context, float[] ct, float distance) {
        updateColorTransform(context, ct, distance, null);
    }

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
