package sound;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a SoundManager's sounds on one audio back end; creating a driver makes it the manager's.
 * Sounds that are ready are kept by their file's path. A path with no sound file gives a silent
 * sound.
 */
public abstract class SoundDriver {
    public final SoundManager manager;
    public final TaskQueue taskQueue = new TaskQueue();
    public final Map<String, Sound> soundsByPath = new HashMap<>();
    private boolean disposed = false;

    protected SoundDriver(SoundManager manager) {
        this.manager = manager;
        // A new driver replaces the manager's previous one.
        manager.setDriver(this);
    }

    public SoundManager getManager() {
        return manager;
    }

    /** The kept sound of the path, else a new one for its file, else a silent sound. */
    public Sound obtainSound(String path) {
        File file = manager.findSoundFile(path);
        if (file == null) {
            return new SilentSound(path);
        }
        // Sounds are kept by the resolved file path, so with only "rain.ogg" present, "rain" and
        // "rain.ogg" find the same entry.
        Sound sound = soundsByPath.get(file.getPath());
        // Nothing is put in soundsByPath here, so a created sound is kept only if something
        // registers it.
        return sound != null ? sound : createSound(file.getPath());
    }

    public abstract Sound createSound(String path);

    public abstract void play(String path, float volume, float pan, int loops);

    public abstract void setMuted(boolean value);

    /**
     * Ready means only that the driver is not disposed.
     */
    public boolean isReady() {
        return !disposed;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
