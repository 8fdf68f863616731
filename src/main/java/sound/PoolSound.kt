package sound

import core.Logger
import core.Platform
import rs.lib.mp.event.EventListener
import kotlin.math.min

/**
 * A sound file in the driver's SoundPool. It is loaded on the platform thread, after the pool is
 * built; a play asked for before the load completes waits for it. Once loaded it is registered with
 * the driver, which keeps it by path.
 */
class PoolSound(private val driver: SoundPoolSound, path: String) : Sound(path) {
    private var soundId = 0
    private var loaded = false
    private var playPending = false
    private var disposed = false
    private val loadListener = EventListener<LoadEvent> { onLoad(it) }

    init {
        driver.loadEvent.add(loadListener)
        Platform.current().post {
            // A sound disposed before this posted load runs never loads.
            if (!disposed) {
                soundId = driver.native.load(path, 1)
            }
        }
    }

    private fun onLoad(event: LoadEvent) {
        // Id 0 means the load has not been asked for yet. Events for the pool's other samples are
        // ignored.
        if (soundId == 0 || event.id != soundId) return
        // The listener is removed on success and on failure alike, so each sound handles one load
        // event.
        driver.loadEvent.remove(loadListener)
        if (event.status != 0) {
            Logger.warn("PoolSound: $path not loaded, status=${event.status}")
            return
        }
        loaded = true
        driver.registerSound(this, soundId, path)
        if (playPending) {
            playPending = false
            play()
        }
    }

    /**
     * Plays asked for before loading collapse into one. With volume 0.8 and pan 0.5, the left side
     * plays at 0.4 and the right at 0.8.
     */
    override fun play() {
        if (disposed) return
        if (!loaded) {
            playPending = true
            return
        }
        // The pan takes volume from the other side: -1 is left only, 1 right only.
        driver.native.play(soundId, volume * min(1f, 1f - pan), volume * min(1f, 1f + pan), 1, loops, 1f)
    }

    override fun dispose() {
        disposed = true
        driver.loadEvent.remove(loadListener)
        if (loaded) {
            driver.native.unload(soundId)
        }
    }
}
