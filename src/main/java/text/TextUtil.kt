package text

/** Number formats of names: indexes written with two digits ("01"). */
object TextUtil {
    @JvmStatic
    fun formatInt(i: Int): String = if (i in 0..9) "0$i" else i.toString()

    @JvmStatic
    fun formatNumber(i: Int): String = formatInt(i)
}

/** Number to text, as resource names write it ("1"). */
object Strings {
    @JvmStatic
    fun numberString(n: Int): String = n.toString()
}
