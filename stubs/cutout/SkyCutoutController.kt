// Stand-in for the sky cutout editor, the interactive tool in which the user paints the sky out of
// the photo. The user gives its answer up front instead: a mask image file (its transparent pixels
// are the sky), "back" to go back, or nothing to close it without a mask. It answers on the next turn
// of the main thread, as the tool does once the user is done.
package cutout

import core.Platform
import image.ImageBytes
import java.io.File

class SkyCutoutController(private val answer: String?) {
    enum class Action { DONE, BACK }

    /** The picture the tool was last opened on. */
    var image: ImageBytes? = null
        private set

    fun open(image: ImageBytes, callback: (Action, ImageBytes?) -> Unit) {
        this.image = image
        Platform.getMainThread().post {
            when (answer) {
                "back" -> callback(Action.BACK, null)
                null -> callback(Action.DONE, null)
                else -> callback(Action.DONE, ImageBytes.read(File(answer)).skyMask())
            }
        }
    }
}
