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
    private final File soundsDir;
    private float volume = 1f;
    private SoundDriver driver;

    public SoundManager(File soundsDir) {
        this.soundsDir = soundsDir;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float value) {
        if (volume == value) {
            return;
        }
        volume = value;
        eventRegistry.dispatch(new Event("volume"));
    }

    /** The sound file of the path, or null when there is none. */
    public File findSoundFile(String path) {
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

    void setDriver(SoundDriver driver) {
        this.driver = driver;
    }

    /** Plays the sound of the path through the driver; with no driver nothing sounds. */
    public void playSound(String path, float volume, float pan, int loops) {
        if (driver != null) {
            driver.play(path, volume, pan, loops);
        }
    }
}
