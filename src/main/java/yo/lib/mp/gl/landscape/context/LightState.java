package yo.lib.mp.gl.landscape.context;

/** Whether the lights of the landscape (lamps, windows, head lights) are on: they are when it is night. */
public class LightState {
    private final LandscapeContext context;

    LightState(LandscapeContext context) {
        this.context = context;
    }

    public boolean isLightOn() {
        // On when the context's night is set, which is with the sun more than 6 degrees below the
        // horizon.
        return context.isNight();
    }

    /** The colour of the light that falls: white by day, dimmed with the daylight. */
    public int getColor() {
        // Daylight runs from 0.3 to 1, so the level runs from 77 to 255. At full dark the colour
        // is 0x4D4D4D.
        int level = Math.round(255 * context.getDaylight());
        return level << 16 | level << 8 | level;
    }

    public boolean isDark() {
        return context.isNight();
    }
}
