package timing

/** How fast the landscapes' time runs against the clock: 2 runs things at half speed. */
object Timing {
    /**
     * 1 is real time, and values below 1 run things faster.
     */
    @JvmField
    var scale = 1f
}
