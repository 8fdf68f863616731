/*
 * Hands out the one skeleton object it wraps, both as itself and as a plain display object.
 */
package body

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.spine.SpineObject

/** The skeleton body of an actor. */
class SpineBodyController(private val spineObject: SpineObject) {
    fun getSpineObject(): SpineObject = spineObject

    fun getDisplayObject(): DisplayObject = spineObject

    val child: DisplayObject
        get() = spineObject
}
