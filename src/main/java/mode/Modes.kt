package mode

/** The modes the app runs in, by id. */
object Modes {
    /** The lighter app, with fewer features. */
    @JvmStatic
    fun getLite(): String = "lite"
}
