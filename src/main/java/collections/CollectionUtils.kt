package collections

object CollectionUtils {
    /** The index of the item in the array (compared by identity), or -1. */
    @JvmStatic
    fun <T> indexOf(array: Array<T>, item: T): Int = array.indexOfFirst { it === item }
}
