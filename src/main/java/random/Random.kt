package random

import core.Platform

/**
 * The program's random numbers, from one source seeded by the platform (a fixed seed makes a run
 * repeatable).
 */
object Random {
    /**
     * Seeded once by the platform when the object is first used.
     */
    private var source: kotlin.random.Random = kotlin.random.Random(Platform.randomSeed())

    @JvmStatic
    val shared: Random get() = this

    @JvmStatic
    val instance: Random get() = this

    @JvmStatic
    fun setSeed(seed: Long) {
        // Replaces the source, so the draws after it repeat for the same seed.
        source = kotlin.random.Random(seed)
    }

    @JvmStatic
    fun nextFloat(): Float = source.nextFloat()

    @JvmStatic
    fun nextDouble(): Double = source.nextDouble()

    /** An int from 0 until the bound. */
    @JvmStatic
    fun nextInt(until: Int): Int = source.nextInt(until)
}

/** A float between min and max. */
fun randomFloat(min: Float, max: Float): Float = min + (max - min) * Random.nextFloat()

/** A float drawn from the range. */
fun randomFloat(range: util.RandomTimer): Float = range.random()
