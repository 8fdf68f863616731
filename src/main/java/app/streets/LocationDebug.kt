package app.streets

/** Shows a pin over each standing area of a street when on. */
object LocationDebug {
    /**
     * Java reads this as a static field. isEnabled returns the same value.
     */
    @JvmField
    var enabled = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled
}
