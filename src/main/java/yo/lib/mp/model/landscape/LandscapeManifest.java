package yo.lib.mp.model.landscape;

/**
 * What a landscape says of itself: its name, version, size and its default view, whose horizon level
 * (-1 when not set) is the landscape's.
 */
public class LandscapeManifest {
    private String name;
    private int version = 1;
    private final LandscapeViewManifest defaultView = new LandscapeViewManifest();
    /**
     * Width and height stay -1 until set.
     */
    private float width = -1f;
    private float height = -1f;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public float getHorizonLevel() {
        return defaultView.getHorizonLevel();
    }

    public void setHorizonLevel(float horizonLevel) {
        // The level is stored as whole pixels; the cast drops the fraction, so 250.7 is kept as
        // 250 and read back as 250.0.
        defaultView.setHorizonLevel((int) horizonLevel);
    }

    public LandscapeViewManifest getDefaultView() {
        return defaultView;
    }

    /** Runs a change of a manifest that others hold as it was read: the change is made in place. */
    public void modifySealed(kotlin.jvm.functions.Function0<kotlin.Unit> change) {
        change.invoke();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
