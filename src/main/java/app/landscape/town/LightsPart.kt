/*
 * Colors a street scene at distance 1500. The "body" child gets the plain transform and an
 * optional "snow" child gets the snow one. The "lights" child is shown only while context.seasons
 * reports active, and then it gets the "light" transform. All of this is recomputed on attach and
 * on location or color changes.
 */
package app.landscape.town

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import color.ColorUtils
import rs.lib.mp.pixi.setDobColorTransform
import yo.lib.mp.gl.landscape.core.LandscapePart

class LightsPart (part: String?) : LandscapePart(part) {

    init {
        setDistance(1500f)
    }

    override fun doAttach() {
        update()
    }

    override fun doDetach() {
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (!delta.locationChanged && !delta.colorsChanged) return
        update()
    }

    private fun update(){
        val season = context.seasons.isActive()

        val colorTransform = ColorUtils.create()
        context.computeColorTransform(colorTransform, 1500f)
        val nightColorTransform = ColorUtils.create()
        context.computeColorTransform(nightColorTransform, 1500f, "light")

        // The container must have a "lights" child, because it is dereferenced with !! below.
        val lightsPart = container.getChildByNameOrNull("lights")
        val bodyPart = container.getChildByNameOrNull("body")
        setDobColorTransform(bodyPart, colorTransform)

        val snowPart = container.getChildByNameOrNull("snow")
        if (snowPart != null) {
            val ct = ColorUtils.create()
            context.computeColorTransform(ct, 1500f, "snow")
            setDobColorTransform(snowPart, ct)

        }
        lightsPart!!.setVisible(season)
        // While hidden, the lights keep their last transform until a later update runs with the
        // season active.
        if (!season) return

        setDobColorTransform(lightsPart, nightColorTransform)
    }

    companion object {
    }
}
