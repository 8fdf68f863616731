/*
 * Holds fixed RGB tables of car body colours, one shared array per kind.
 */
package app.town.car

/** The body colours of cars: ordinary, sport and vintage. */
object CarColors {
    @JvmField
    val bodyColors = intArrayOf(0xB71C1C, 0x1A237E, 0x33691E, 0xF9A825, 0xECEFF1, 0x424242, 0x6D4C41)
    private val sportColors = intArrayOf(0xD50000, 0xFFD600, 0x212121, 0x0D47A1, 0xF5F5F5)
    private val vintageColors = intArrayOf(0xE8DCC0, 0x8FA89A, 0x5C6B7A, 0x7A2E2E, 0xC9B37E, 0x2F3B2F)

    /**
     * Returns the array itself, so writes into it change the table for every caller.
     */
    @JvmStatic
    fun getSportColors(): IntArray = sportColors

    @JvmStatic
    fun getVintageColors(): IntArray = vintageColors
}
