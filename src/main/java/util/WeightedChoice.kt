package util

import random.Random

/**
 * Chooses one of the values at random by their weights. Weights need not add up to 1: each is
 * taken in proportion to the total.
 */
class WeightedChoice<T>(private val items: Array<Pair<Float, T>>) {
    fun choose(): T {
        // Summed as doubles so that many small weights lose less to rounding.
        val total = items.sumOf { it.first.toDouble() }.toFloat()
        var r = Random.nextFloat() * total
        for (item in items) {
            r -= item.first
            if (r < 0) return item.second
        }
        // The last value when rounding leaves r at zero or above.
        return items[items.size - 1].second
    }
}
