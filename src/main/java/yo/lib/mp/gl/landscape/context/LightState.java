package yo.lib.mp.gl.landscape.context;

/** Whether the lights of the landscape (lamps, windows, head lights) are on: they are when it is night. */
public class LightState {
    private final LandscapeContext context;

    LightState(LandscapeContext context) {
        this.context = context;
    }

    public boolean isLightOn() {
        return context.isNight();
    }

    public boolean isDark() {
        return context.isNight();
    }
}
