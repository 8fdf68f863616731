package yo.lib.mp.model.landscape;

/** What a landscape says of itself: its name, version, size and horizon level (-1 when not set). */
public class LandscapeManifest {
    private String name;
    private int version = 1;
    private float horizonLevel = -1f;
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
        return horizonLevel;
    }

    public void setHorizonLevel(float horizonLevel) {
        this.horizonLevel = horizonLevel;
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
