package sound;

/** One sound file of a driver: volume 0..1, pan -1 (left) ..1 (right), and the repeat count. */
public abstract class Sound {
    public final String path;
    private float volume = 1f;
    private float pan = 0f;
    private int loops = 0;
    /**
     * Only setPlay changes this; calling play() directly leaves it as it is.
     */
    private boolean playing = false;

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

    /** The sound of the path from the manager's driver; a silent one when there is none. */
    public static Sound create(SoundManager manager, String path) {
        SoundDriver driver = manager != null ? manager.getDriver() : null;
        // The sound is silent when the manager is null or has no driver yet.
        return driver != null ? driver.obtainSound(path) : new SilentSound(path);
    }

    /** Loops forever (loops -1) or plays once. */
    public void setLoop(boolean loop) {
        // -1 repeats until stopped; 0 plays once.
        setLoops(loop ? -1 : 0);
    }

    public boolean isPlay() {
        return playing;
    }

    /** Starts or stops the sound. */
    public void setPlay(boolean play) {
        // Asking for the current state does nothing, so a playing sound is not restarted.
        if (playing == play) {
            return;
        }
        playing = play;
        if (play) {
            play();
        } else {
            stop();
        }
    }

    /**
     * Stop and dispose do nothing in this class.
     */
    public void stop() {
    }

    public void dispose() {
    }
}
