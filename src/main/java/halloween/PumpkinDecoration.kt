/*
 * Landscape part that shows one PumpkinActor only on notable date 1, in holiday mode, outside
 * winter. Attaching and day changes in the context re-check that rule. The added flag makes sure a
 * pumpkin is created or disposed only when the answer changes, and detaching removes it if
 * present.
 */
package halloween

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import random.Random
import yo.lib.mp.gl.landscape.core.LandscapePart

class PumpkinDecoration(distance: Float, name: String = "pumpkin", baseUrl: String? =
        null) : LandscapePart(name, baseUrl) {

    private lateinit var pumpkin: PumpkinActor
    var scaleVariance = 0f
    var scale = 0f
    private var added = false
    /**
     * Unscaled position; addPumpkin multiplies it by the vector scale.
     */
    var worldX = 100f
    var worldY = 100f
    private var rotation = Float.NaN

    init {
        this.setDistance(distance)
        this.setParallaxDistance(distance)
    }

    private fun addPumpkin() {
        val pumpkin = PumpkinActor(view)
        pumpkin.distance = distance
        this.pumpkin = pumpkin
        val vectorScale = vectorScale
        pumpkin.worldX = worldX * vectorScale.toFloat()
        pumpkin.worldY = worldY * vectorScale.toFloat()
        // For example, scaleVariance 0.2 and scale 1 give a factor between 0.8 and 1.2 of the
        // vector scale. With scale left at 0 the pumpkin has zero size.
        pumpkin.setScale(((1 + scaleVariance * (Random.nextFloat() - 0.5) * 2) * vectorScale * scale).toFloat())
        var rotation = this.rotation
        if (java.lang.Float.isNaN(rotation)) {
            // random tilt of up to 10 degrees either way
            rotation = ((Random.nextFloat() - 0.5) * 10 * 2 * Math.PI / 180).toFloat()
        }
        pumpkin.setRotation(rotation)
        val container = getContainer()
        container.addChild(pumpkin)
    }

    /**
     * Needs addPumpkin to have run first, since pumpkin is lateinit; callers check added before
     * calling it.
     */
    private fun removePumpkin() {
        val pumpkin = this.pumpkin
        val container = getContainer()
        container.removeChild(pumpkin)
        pumpkin.dispose()
    }

    private fun refreshVisibility() {
        val context = context
        val seasonId = context.getDay().getSeasonId()
        val active = context.getDay().isNotableDate(1) && context.isHolidayMode() && seasonId != "winter"
        if (added == active) return
        added = active
        if (added) addPumpkin() else removePumpkin()
    }

    override fun doDetach() {
        if (!added) return
        added = false
        removePumpkin()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (!delta.all && !delta.day) return
        refreshVisibility()
    }

    override fun doAttach() {
        refreshVisibility()
    }
}
