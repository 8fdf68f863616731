package ke

import color.ColorUtils
import house.Building
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/**
 * A house of the street drawn from the art symbol of its path at distance z, with a door that
 * walkers use: its rooms, windows and door are declared in createRooms, through the house's light
 * rig, once, at the first attach. Its own decorations are tinted through updateColors whenever
 * the light changes.
 */
abstract class BaseDoorScene(path: String, z: Float) : Building(path, z) {
    /**
     * Refilled on every light change and passed to updateColors. applyColors copies them, so
     * pieces never hold these arrays.
     */
    private val colors = ColorUtils.create()
    private val lightColors = ColorUtils.create()

    protected abstract fun createRooms()

    override fun buildLights() {
        // Subclasses declare their rooms only through createRooms.
        createRooms()
    }

    /** The house of the scene, whose rig declares its rooms. */
    fun getHouse(): BaseDoorScene = this

    fun createRig(): LightRig = LightRig(this)

    override fun doAttach() {
        super.doAttach()
        // Tinted on attach as well as on light changes, so the art is right from its first frame.
        refreshColors()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        super.doLandscapeContextChange(delta)
        if (delta.all || delta.light) refreshColors()
    }

    private fun refreshColors() {
        context.computeColorTransform(colors, distance)
        context.computeColorTransform(lightColors, distance, "light")
        // isStatic is always true from here.
        updateColors(colors, lightColors, true)
    }

    /** Tints the scene's own art: colors at its distance, lightColors for its lights. */
    protected open fun updateColors(colors: FloatArray, lightColors: FloatArray, isStatic: Boolean) {
    }

    /** A static piece is tinted as the house; a light piece with the light's tint. */
    protected fun applyColors(dob: DisplayObject, colors: FloatArray, lightColors: FloatArray, isStatic: Boolean) {
        // A copy, because the arrays are refilled in place on the next light change.
        dob.colorTransform = (if (isStatic) colors else lightColors).copyOf()
    }
}
