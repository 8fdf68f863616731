package util

import random.Random

/** Random draws over ranges and arrays. */
object RandomUtils {
    /**
     * min plus that share of the span: min 2, max 6 and a draw of 0.25 give 3.
     */
    @JvmStatic
    fun randomFloat(min: Float, max: Float): Float = min + (max - min) * Random.nextFloat()

    @JvmStatic
    fun nextFloat(min: Float, max: Float): Float = randomFloat(min, max)

    @JvmStatic
    fun randomFloat(range: RandomTimer): Float = range.random()

    @JvmStatic
    fun next(range: RandomTimer): Float = randomFloat(range)

    /** Runs the entry drawn with the chances of the weights and gives what it made. */
    @JvmStatic
    fun pickWeighted(chances: List<random.SpawnChance>): Any {
        val weights = FloatArray(chances.size) { chances[it].weight }
        return chances[pickWeightedIndex(weights)].create()
    }

    /** An index drawn with the chances of the weights (which need not add up to 1). */
    @JvmStatic
    fun pickWeightedIndex(weights: FloatArray): Int {
        // The draw is scaled by the sum, so weights 1 and 3 with a draw of 0.5 give r = 2: after
        // the first r = 1, after the second -2, so index 1.
        var r = Random.nextFloat() * weights.sum()
        for (i in weights.indices) {
            r -= weights[i]
            if (r < 0f) return i
        }
        // Reached when r never drops below zero (rounding, or all weights zero); an empty array
        // gives -1.
        return weights.size - 1
    }

    @JvmStatic
    fun randomRange(min: Float, max: Float): Float = randomFloat(min, max)

    /** An int from min to max, both included. */
    @JvmStatic
    fun randomInt(min: Int, max: Int): Int = min + (Random.nextFloat() * (max - min + 1)).toInt().coerceAtMost(max - min)

    /**
     * toLong truncates: min 0, max 10 and a draw of 0.95 give 9.
     */
    @JvmStatic
    fun randomLong(min: Long, max: Long): Long = min + ((max - min) * Random.nextDouble()).toLong()

    @JvmStatic
    fun nextLong(min: Long, max: Long): Long = randomLong(min, max)

    /** A value of the range, as whole milliseconds. */
    @JvmStatic
    fun nextLong(range: RandomTimer): Long = range.random().toLong()

    @JvmStatic
    fun randomValue(range: RandomTimer): Float = range.random()

    @JvmStatic
    fun randomInRange(range: RandomTimer): Float = range.random()

    @JvmStatic
    fun random(): Float = Random.nextFloat()

    /**
     * The cap keeps a draw of exactly 1 inside the array; an empty array gives -1, so pick then
     * throws on the index.
     */
    @JvmStatic
    fun <T> randomIndex(array: Array<T>): Int = (Random.nextFloat() * array.size).toInt().coerceAtMost(array.size - 1)

    @JvmStatic
    fun <T> pick(array: Array<T>): T = array[randomIndex(array)]

    @JvmStatic
    fun <T> randomElement(array: Array<T>): T = pick(array)

    @JvmStatic
    fun randomItem(items: IntArray): Int = items[(Random.nextFloat() * items.size).toInt().coerceAtMost(items.size - 1)]

    @JvmStatic
    fun pick(items: IntArray): Int = randomItem(items)

    @JvmStatic
    fun <T> randomItem(array: Array<T>): T = pick(array)

    /**
     * The same capped draw as randomIndex, over a list.
     */
    @JvmStatic
    fun randomString(items: List<String>): String = items[(Random.nextFloat() * items.size).toInt().coerceAtMost(items.size - 1)]
}

/** An int from min to max, both included. */
fun randomInt(min: Int, max: Int): Int = RandomUtils.randomInt(min, max)
