package parts

import yo.lib.mp.gl.landscape.context.LandscapeColorTransform
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A winter figure (the snowman) standing at a point of the art's vector coordinates, at its
 * scale; it shows only while the winter lasts.
 */
class FigurePart(name: String, val parentName: String? = null) : LandscapePart(name) {
    /**
     * In the art's vector units; doAttach multiplies by vectorScale.
     */
    var vectorX = 0f
    var vectorY = 0f
    var scale = 1f
    /**
     * Another name for scale.
     */
    var snowmanScale: Float
        get() = scale
        set(value) {
            scale = value
        }

    override fun doAttach() {
        container.setPosition(vectorX * vectorScale, vectorY * vectorScale)
        container.setScale(scale)
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // Light changes the tint; moment and location can change the season.
        if (delta.all || delta.moment || delta.light || delta.location) update()
    }

    private fun update() {
        // Hidden outside winter, not removed, so it shows again when winter comes.
        container.isVisible = SeasonBook.seasonOf(context) == SeasonBook.WINTER
        LandscapeColorTransform.updateColorTransform(context, container.requestColorTransform(), distance, null)
        container.applyColorTransform()
    }
}
