package holiday

import parts.SeasonBook
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The new-year tree at a point of the art's vector coordinates: it stands only in the new-year
 * season, and its "light" child (the garland) glows at night.
 */
class NewYearTreePart(distance: Float, name: String, val parentName: String?) : LandscapePart(name) {
    var vectorX = 0f
    var vectorY = 0f

    init {
        setDistance(distance)
    }

    override fun doAttach() {
        // For example, a vectorX of 100 at vector scale 2 places the tree at 200.
        container.setPosition(vectorX * vectorScale, vectorY * vectorScale)
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // Recomputes only on these changes. Other changes leave the tree as it is.
        if (delta.all || delta.moment || delta.light || delta.location) update()
    }

    private fun update() {
        container.isVisible = SeasonBook.isNewYear(context)
        val light = container.getChildByNameOrNull("light")
        for (child in container.children) {
            // Only the "light" child takes the light layer. The other children take the plain
            // landscape colours.
            val layer = if (child === light) "light" else null
            LandscapeColorTransform.updateColorTransform(context, child.requestColorTransform(), distance, layer)
            child.applyColorTransform()
        }
        // With no "light" child, only the colouring runs.
        light?.isVisible = context.lightState.isLightOn()
    }
}
