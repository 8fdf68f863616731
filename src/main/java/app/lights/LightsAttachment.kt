/*
 * Inserts a window light directly above a display object in its parent, at the same position and
 * named after it. detach removes and disposes the light.
 */
package app.lights

import rs.lib.mp.pixi.DisplayObject
import sky.windows.TwilightWindowLight

internal class LightsAttachment(val dob: DisplayObject, val lights: TwilightWindowLight) {
    init {
        val parentContainer = dob.requireParent()
        val anchorIndex = parentContainer.children.indexOf(dob)
        parentContainer.addChildAt(lights, anchorIndex + 1)

        lights.x = dob.x
        lights.y = dob.y
        lights.name = "lights_${dob.name}"
    }

    fun detach() {
        dob.requireParent().removeChild(lights)
        lights.dispose()
    }
}
