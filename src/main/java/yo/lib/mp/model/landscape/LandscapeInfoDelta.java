package yo.lib.mp.model.landscape;

/** What changed in a landscape info since it was last applied. */
public class LandscapeInfoDelta {
    /**
     * Whether the manifest changed; false until set.
     */
    private boolean manifest = false;

    public boolean getManifest() {
        return manifest;
    }

    public void setManifest(boolean manifest) {
        this.manifest = manifest;
    }
}
