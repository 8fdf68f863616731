package units

/**
 * A system of units: how many of the program's own units one of its units holds. DEFAULT is the
 * program's own system, where that scale is 1.
 */
class Units(private val scale: Float) {
    /**
     * With a scale of 2, one of these units holds two of the program's own.
     */
    fun getScale(): Float = scale

    companion object {
        @JvmField
        val DEFAULT = Units(1f)
    }
}
