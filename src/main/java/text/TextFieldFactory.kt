/*
 * Builds a new TextField for a font style on each call.
 */
package text

object TextFieldFactory {
    @JvmStatic
    val instance: TextFieldFactory get() = this

    @JvmStatic
    fun create(style: FontStyle): TextField = TextField(style)
}
