package app.town.car

/** The body colours of ordinary cars. */
object CarPalette {
    private val colors = intArrayOf(0xB71C1C, 0x1A237E, 0x33691E, 0xF9A825, 0xECEFF1, 0x424242, 0x6D4C41)

    @JvmStatic
    fun getColors(): IntArray = colors
}
