package sound

/**
 * A looping sound that can be paused and resumed, with its volume and pan: the engine of a
 * locomotive, the hum of a place. It plays through the manager's driver, silent without one.
 */
class SoundPlayer(manager: SoundManager, path: String) {
    /**
     * Having no driver gives a silent sound, so callers need not check for one.
     */
    val sound: Sound = manager.driver?.obtainSound(path) ?: SilentSound(path)
    /**
     * The player starts paused, so play() does nothing before setPaused(false).
     */
    var isPaused = true
        private set

    init {
        sound.loops = -1
    }

    fun setVolume(volume: Float) {
        sound.volume = volume
    }

    fun setPan(pan: Float) {
        sound.pan = pan
    }

    fun setPaused(paused: Boolean) {
        isPaused = paused
    }

    /** Starts the loop where it is not paused. */
    fun play() {
        if (!isPaused) sound.play()
    }

    fun release() {
        // The player is paused before disposing, so a later play() does not reach the disposed
        // sound.
        isPaused = true
        sound.dispose()
    }
}
