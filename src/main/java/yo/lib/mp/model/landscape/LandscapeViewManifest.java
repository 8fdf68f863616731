package yo.lib.mp.model.landscape;

/** What a landscape manifest says of one of its views: its horizon level in pixels (-1 when not set). */
public class LandscapeViewManifest {
    /**
     * Held as an int; a manifest's float level is cut to whole pixels before it is stored here.
     */
    private int horizonLevel = -1;

    public int getHorizonLevel() {
        return horizonLevel;
    }

    public void setHorizonLevel(int horizonLevel) {
        this.horizonLevel = horizonLevel;
    }
}
