package sound

/** The user's sound settings: the volume the landscape sounds are played at, 0..1. */
object SoundSettings {
    /**
     * Nothing here sets it, so getVolume always gives 1.
     */
    private var volume = 1f

    @JvmStatic
    fun getVolume(): Float = volume
}
