package text

/** The fonts the machine has. */
object Fonts {
    /**
     * Returns the object itself, so Java callers can write Fonts.getInstance().
     */
    @JvmStatic
    val instance: Fonts
        get() = this

    /** The name of the font text is drawn in when none is given. */
    fun defaultFont(): String = "SansSerif"
}
