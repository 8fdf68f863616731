package text

/** Number formats of names: indexes written with two digits ("01"). */
object TextUtil {
    @JvmStatic
    fun formatInt(i: Int): String = if (i in 0..9) "0$i" else i.toString()

    @JvmStatic
    fun formatNumber(i: Int): String = formatInt(i)

    /** The text with its first letter upper case ("pizza" gives "Pizza"). */
    @JvmStatic
    fun capitalize(s: String): String = s.replaceFirstChar { it.uppercase() }
}

/** Number to text, as resource names write it ("1"). */
object Strings {
    @JvmStatic
    fun numberString(n: Int): String = n.toString()
}
