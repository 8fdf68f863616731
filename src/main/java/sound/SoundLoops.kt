package sound

/** Makes looping sounds, such as a motor's. */
object SoundLoops {
    @JvmStatic
    fun create(manager: SoundManager?, path: String): Sound = Sound.create(manager, path).also {
        // Loops -1 repeats the sound until stopped; a silent one repeats silently.
        it.setLoop(true)
    }
}
