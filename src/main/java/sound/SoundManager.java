package sound;

import java.io.File;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * The program's sound: the volume, the folder of sound files and the driver that plays them. A path
 * names a file under the folder, with or without its ".ogg" extension; a path with no file plays as
 * a silent sound. Changes of the manager are dispatched on eventRegistry.
 */
public class SoundManager {
    public final EventDispatcher<Object> eventRegistry = new EventDispatcher<>();
    /**
     * This is static: one value shared by every manager, apart from each manager's own volume.
     */
    private static float globalVolume = 1f;
    private final File soundsDir;
    private float volume = 1f;
    private SoundDriver driver;

    public SoundManager(File soundsDir) {
        this.soundsDir = soundsDir;
    }

    /** The volume that the parts scale their sounds by, 0..1. */
    public static float getGlobalVolume() {
        return globalVolume;
    }

    /**
     * Returns the same value as getGlobalVolume.
     */
    public static float generalVolume() {
        return globalVolume;
    }

    public static void setGlobalVolume(float value) {
        globalVolume = value;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float value) {
        // Setting an equal value dispatches nothing, so every "volume" event marks a real change.
        if (volume == value) {
            return;
        }
        volume = value;
        eventRegistry.dispatch(new Event("volume"));
    }

    /** The sound file of the path, or null when there is none. */
    public File findSoundFile(String path) {
        // The path as given is tried first. With files "rain" and "rain.ogg", "rain" finds the
        // former; with only "rain.ogg", either name finds it.
        File file = new File(soundsDir, path);
        if (file.isFile()) {
            return file;
        }
        file = new File(soundsDir, path + ".ogg");
        return file.isFile() ? file : null;
    }

    public SoundDriver getDriver() {
        return driver;
    }

    /**
     * This is package-private, so it is set by a driver's constructor.
     */
    void setDriver(SoundDriver driver) {
        this.driver = driver;
    }

    /** The same as playSound. */
    public void play(String path, float volume, float pan, int loops) {
        playSound(path, volume, pan, loops);
    }

    /** Plays the sound of the path once. */
    public void playSound(String path, float volume, float pan) {
        playSound(path, volume, pan, 0);
    }

    /** Plays the sound of the path through the driver; with no driver nothing sounds. */
    public void playSound(String path, float volume, float pan, int loops) {
        // With no driver, nothing plays and nothing fails.
        if (driver != null) {
            driver.play(path, volume, pan, loops);
        }
    }
}
