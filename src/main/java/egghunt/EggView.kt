package egghunt

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.landscape.eggHunt.Egg

/**
 * An egg of the egg hunt hidden in a landscape: the art's symbol "Egg", tinted by the light and air
 * at its distance.
 */
class EggView(val egg: Egg, private val view: LandscapeView) : Container("egg" + egg.id) {
    /**
     * NaN until a distance is set. Every assignment recolours the egg at once.
     */
    var distance = Float.NaN
        set(value) {
            field = value
            updateColors()
        }

    init {
        // Without a sprite tree or an "Egg" symbol the container stays empty, but its colours are
        // still set.
        view.landscape.spriteTree?.buildDobForKeyOrNull("Egg")?.let { addChild(it) }
        updateColors()
    }

    /** Puts the egg into the container at a point of the art's vector coordinates. */
    fun place(container: DisplayObjectContainer, x: Float, y: Float) {
        container.addChild(this)
        // Converts vector units to view units: an x of 10 at vectorScale 2 lands at 20.
        setPosition(x * view.vectorScale, y * view.vectorScale)
    }

    private fun updateColors() {
        LandscapeColorTransform.updateColorTransform(view.context, requestColorTransform(), distance, null)
        applyColorTransform()
    }
}
