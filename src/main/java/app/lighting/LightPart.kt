/*
 * Attaches a BulbGroupController to this creature's container and supplies it with the landscape's
 * light model, the play state and the night color transform. Settings made before attach are
 * stored and copied in by doAttach. While period, threshold and speed stay at -1 or NaN, the
 * controller keeps its own defaults.
 */
package app.lighting

import color.ColorTransformUtil
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.Creature

class LightPart(name: String): Creature(name) {
    private var lightController: BulbGroupController? = null
    private var colorTransform = ColorTransformUtil.create()
    var period = -1
    var threshold = Float.NaN
    var speed = Float.NaN
    private var scale = 1f
    private var glowStrength = 1f
    private var style = 1

    init {
        distance = 1000f
    }

    private fun updateColors() {
        // Does nothing before attach. The night flag passed on here is what lets the controller
        // show its bulbs.
        val lc = lightController ?: return
        ColorTransforms.applyColorTransform(context, colorTransform, distance, "light")
        val day = !context.isNight()
        lc.setColorTransform(colorTransform, !day)
    }

    override fun setDistance(distance: Float) {
        super.setDistance(distance)
        updateColors()
    }

    fun setGlowStrength(value: Float) {
        val lc = lightController
        // After attach, the value goes to the controller, where only bulbs created later read it.
        if (lc != null) lc!!.glowStrength = value
        else glowStrength = value
    }

    fun setStyle(value: Int) {
        val lc = lightController
        if (lc != null) lc.setStyle(value)
        else style = value
    }

    override fun doAttach() {
        if (this.dob == null) return
        // No controller is created when there is no display object.
        val controller = BulbGroupController(container, context.engine.ticker)
        controller.setSource(context.lights)
        controller.setPlaying(isPlay)
        controller.setScale(scale)
        controller.glowStrength = glowStrength
        controller.setStyle(style)
        if (period != -1) {
            controller.period = period.toFloat()
        }
        if (!threshold.isNaN()) controller.threshold = threshold
        if (!speed.isNaN()) controller.speed = speed
        lightController = controller
        // This must stay last. The controller stays inactive until setColorTransform sets night
        // mode, so bulbs are created only after the scale, glow strength and style above are in
        // place.
        updateColors()
    }

    override fun doDetach() {
        if (lightController != null) lightController!!.detach()
        lightController = null
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light) {
            updateColors()
        }
    }

    override fun doPlay(play: Boolean) {
        if (lightController != null) {
            lightController!!.setPlaying(play)
        }
    }

}
