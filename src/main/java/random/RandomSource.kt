package random

/** A source of random numbers from its own seed: the same seed gives the same draws. */
class RandomSource(seed: Int) {
    private val random = kotlin.random.Random(seed)

    /**
     * A bound of 0 or below throws.
     */
    fun nextInt(until: Int): Int = random.nextInt(until)

    fun nextBoolean(): Boolean = random.nextBoolean()
}
