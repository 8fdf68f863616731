package device

/** The screen's density: its pixels per density-independent pixel (160 dpi is 1). */
object Display {
    @JvmStatic
    fun density(): Float = DeviceInfo.getDpi() / 160f
}
