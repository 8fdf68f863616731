package collections

import random.Random

/** Random draws and orders of lists. */
object CollectionUtils {
    /** An element drawn from the list with the random source. */
    fun <T> randomElement(list: List<T>, r: Random = Random): T = list[r.nextInt(list.size)]

    /** The first n elements of the list. */
    fun <T> pick(list: List<T>, n: Int): List<T> = list.take(n)

    /** The range's values in a random order. */
    fun arrange(range: IntRange): List<Int> {
        val values = range.toMutableList()
        // Fisher–Yates: each slot from the end swaps with one at or before it, giving every order
        // the same chance.
        for (i in values.size - 1 downTo 1) {
            val j = Random.nextInt(i + 1)
            values[i] = values[j].also { values[j] = values[i] }
        }
        return values
    }

    /**
     * toList copies, so later changes to the array do not show in the list.
     */
    @JvmStatic
    fun <T> listOf(vararg items: T): List<T> = items.toList()

    /** The index of the item in the array (compared by identity), or -1. */
    @JvmStatic
    fun <T> indexOf(array: Array<T>, item: T): Int = array.indexOfFirst { it === item }
}
