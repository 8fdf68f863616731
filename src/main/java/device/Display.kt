package device

/** The screen's density: its pixels per density-independent pixel (160 dpi is 1); its input settings. */
object Display {
    @JvmStatic
    fun density(): Float = DeviceInfo.getDpi() / 160f

    object Settings {
        /** Whether the display takes touches; a desktop machine's does not until the host says so. */
        @JvmStatic
        var touch = false

        @JvmStatic
        fun hasTouch(): Boolean = touch
    }
}
