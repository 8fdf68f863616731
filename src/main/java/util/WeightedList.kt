package util

import random.Random

/** Values with weights; pick draws one with the chance of its share of the total weight. */
class WeightedList<T>(private val items: Array<Pair<Float, T>>) {
    /**
     * Summed once at construction; every pick draws against this total.
     */
    private val total = items.sumOf { it.first.toDouble() }.toFloat()

    fun pick(): T {
        var r = Random.nextFloat() * total
        for (item in items) {
            r -= item.first
            if (r < 0f) return item.second
        }
        // The last value when rounding leaves r at zero or above; an empty array throws.
        return items.last().second
    }
}
