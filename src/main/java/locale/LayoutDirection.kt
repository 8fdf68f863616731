package locale

import java.util.Locale

/** Whether the user's language reads right to left. */
object LayoutDirection {
    /**
     * Read from the default locale on first use, then kept until set. "he" and "iw" are both codes
     * for Hebrew.
     */
    @JvmStatic
    var isRtl: Boolean = Locale.getDefault().language in setOf("ar", "fa", "he", "iw", "ur")
}
