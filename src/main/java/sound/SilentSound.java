package sound;

/** The sound of a path that has no sound file: it plays, and nothing is heard. */
public final class SilentSound extends Sound {
    public SilentSound(String path) {
        super(path);
    }

    /**
     * Nothing sounds here, but setPlay still keeps its playing flag.
     */
    @Override
    public void play() {
    }
}
