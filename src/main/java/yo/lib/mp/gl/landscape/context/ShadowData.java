package yo.lib.mp.gl.landscape.context;

/**
 * The shadows that the sun casts: for each unit of height, how far a shadow falls across (x) and
 * down (y), and how dark it is (0 with the sun below the horizon). Shadows fall away from the sun:
 * to the left in the morning, to the right in the afternoon, and shorten as the sun climbs.
 */
public class ShadowData {
    public float dx;
    public float dy;
    public float alpha;

    public void update(float sunElevation, float localHour) {
        if (sunElevation <= 0f) {
            dx = 0f;
            dy = 0f;
            alpha = 0f;
            return;
        }
        float length = (float) Math.min(3.0, 1.0 / Math.tan(Math.toRadians(sunElevation)));
        float side = Math.max(-1f, Math.min(1f, (localHour - 12f) / 6f));
        dx = length * side;
        dy = length * (1f - Math.abs(side)) * 0.5f;
        alpha = Math.min(1f, sunElevation / 10f) * 0.4f;
    }
}
