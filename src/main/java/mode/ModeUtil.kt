/*
 * Tells whether two mode ids match; a null id counts as its own value.
 */
package mode

object ModeUtil {
    /**
     * Compares by content, so two nulls match but null never matches a string.
     */
    @JvmStatic
    fun isSame(a: String?, b: String?): Boolean = a == b
}
