/*
 * Plays sounds through an Android SoundPool that is built, and later released, inside tasks posted
 * to the platform thread. Loaded sounds are registered by path and sample id through the task
 * queue, which play and dispose flush first. Load completions are re-sent on loadEvent. Events
 * from the manager's registry and mute changes re-check muting and volume to pause or resume all
 * streams.
 */
package sound

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.util.SparseArray
import core.Platform
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import kotlin.math.max
import kotlin.math.min

class SoundPoolSound(manager: SoundManager, val streamType: Int = AudioManager.STREAM_MUSIC) : SoundDriver(manager) {
	lateinit var native: SoundPool
	val loadEvent = EventDispatcher<LoadEvent>()
	private val soundsById = SparseArray<PoolSound>()
	private var muted = false

	private val loadListener = SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
		onLoadComplete(soundPool, sampleId, status)
	}

	private val listener = LoadListener()

    companion object {
        private var instanceCount = 0L
    }

    init {
        instanceCount++
        Platform.current().post {
            manager.eventRegistry.add(listener)
            val builder = SoundPool.Builder()
            // At most eight streams play at the same time.
            builder.setMaxStreams(8)
            val attributesBuilder = AudioAttributes.Builder()
            attributesBuilder.setLegacyStreamType(streamType)
            builder.setAudioAttributes(attributesBuilder.build())
            native = builder.build()
            native.setOnLoadCompleteListener(loadListener)
        }
    }

    private fun updatePausedState() {
        Platform.current().checkThread()
        if (!isReady()) return
        // Pausing happens only when muted or when the manager volume is exactly zero. For example,
        // a volume of 0.01 keeps the streams playing.
        val pause = muted || manager.volume == 0f
        // native is assigned in a posted task, so it may not exist yet when this runs.
        if (::native.isInitialized) {
            if (pause) {
                native.autoPause()
            } else {
                native.autoResume()
            }
        }
    }

	private fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        Platform.current().checkThread()
        loadEvent.dispatch(LoadEvent(sampleId, status))
	}

	override fun createSound(path: String): Sound {
		return PoolSound(this, path);
	}

	override fun dispose() {
        taskQueue.flush()
        instanceCount--
        soundsByPath.values.forEach { it.dispose() }
		soundsByPath.clear()
		soundsById.clear()

		// Release is posted to the platform thread, like construction. The isInitialized check
		// covers the case where native was never built.
		Platform.current().post {
			if (::native.isInitialized) {
				native.setOnLoadCompleteListener(null)
				native.release()
			}
			manager.eventRegistry.remove(listener)
		}
	}

	override fun play(path: String, volume: Float, pan: Float, loops: Int) {
        taskQueue.flush()
		val sound = obtainSound(path)
		// Volume is clamped to 0..1 and pan to -1..1. For example, volume 1.4 becomes 1 and pan -3
		// becomes -1.
		sound.volume = min(1f, max(0f, volume))
		sound.pan = min(1f, max(-1f, pan))
		sound.loops = loops;
		sound.play()
	}

	/**
	 * Registers sound after it has been loaded
	 */
	fun registerSound(sound: PoolSound, id: Int, path: String) {
        Platform.current().checkThread()
		// Both maps are written only through the task queue, which play and dispose flush before
		// they use the maps.
		taskQueue.post {
			soundsByPath[path] = sound;
			soundsById.put(id, sound);
		}
	}

	override fun setMuted(value: Boolean) {
        Platform.current().post {
            // A mute request that arrives after disposal is dropped.
            if (isDisposed()) return@post
            muted = value
            updatePausedState()
        }
	}

	inner class LoadListener : EventListener<Any> {

	    override fun onEvent(event: Any) {
	        Platform.current().checkThread()
	        if (isDisposed()) return
	        updatePausedState()
	    }
	}
}
