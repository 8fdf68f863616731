package yo.lib.mp.gl.landscape.context;

/** A feature the host turns on or off for the landscape (decorations, the egg hunt). */
public class Feature {
    /**
     * A plain flag. Setting it tells no one, so readers have to read it again.
     */
    private boolean enabled;

    public Feature(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
