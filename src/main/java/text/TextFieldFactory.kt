package text

object TextFieldFactory {
    @JvmStatic
    fun create(style: FontStyle): TextField = TextField(style)
}
