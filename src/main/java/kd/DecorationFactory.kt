package kd

import parts.SeasonBook
import parts.StaticLandscapePart
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/** Hangs the new-year decorations on a house scene. */
object DecorationFactory {
    /** The decorations of the art, moved by (x, y) vector units to the scene's house, at distance z. */
    @JvmStatic
    fun create(scene: LandscapePart, x: Float, y: Float, z: Float) {
        // Each call adds another set of decorations to the scene.
        scene.add(HouseDecorations(x, y, z))
    }
}

/** A wreath with its lights on a house door: shown in the new-year season, its lights glowing at night. */
class HouseDecorations(private val offsetX: Float, private val offsetY: Float, distance: Float) : StaticLandscapePart("HouseDecorations", distance) {
    init {
        setLightLayer("light")
    }

    override fun doAttach() {
        // Adds the scaled offset to the current position: 10 vector units at a vector scale of 2
        // move it 20 pixels. Each attach adds it again.
        container.setPosition(container.x + offsetX * vectorScale, container.y + offsetY * vectorScale)
        super.doAttach()
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        super.doLandscapeContextChange(delta)
        // The season only turns with the day, so light-only changes are ignored.
        if (delta.all || delta.day) update()
    }

    private fun update() {
        // Shown only in the new-year season.
        container.isVisible = SeasonBook.isNewYear(context)
    }
}
