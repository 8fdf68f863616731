package sound;

/** One sound file of a driver: volume 0..1, pan -1 (left) ..1 (right), and the repeat count. */
public abstract class Sound {
    public final String path;
    private float volume = 1f;
    private float pan = 0f;
    private int loops = 0;

    protected Sound(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public abstract void play();

    public void dispose() {
    }
}
