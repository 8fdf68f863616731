/*
 * Tints the angel sprite, the "Angel" node of the sprite tree, with the landscape's "light" color
 * transform at distance 225. It does this on attach and again whenever the location or the colors
 * change.
 */
package app.landscape.town

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import yo.lib.mp.gl.landscape.core.SpriteTreePart

class AngelPart(path: String) : SpriteTreePart("landscape/town/angel", path, null) {

    /**
     * Edits the display object's own color transform in place and then applies it, so dob must
     * already be set by attach or checkNotNull throws.
     */
    private fun updateColorTransform(){
        val dob = dob
        checkNotNull(dob)
         val ct = dob.requestColorTransform()
        context.computeColorTransform(ct, 225f, "light")
        dob.applyColorTransform()
    }

    override fun doAttach() {
        super.doAttach()
        updateColorTransform()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Other context changes, such as a date change alone, leave the tint as it is.
        if (!delta.locationChanged && !delta.colorsChanged) return
        updateColorTransform()
    }

    override fun createContainer(spriteTree: SpriteTree): DisplayObjectContainer {
        return spriteTree.findDob("Angel") as DisplayObjectContainer
    }

    override fun hasContent(): Boolean {
        return true
    }

    override fun doContentDetach() {}

    override fun doContentAttach() {}
}
