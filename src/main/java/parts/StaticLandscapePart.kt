package parts

import yo.lib.mp.gl.landscape.context.LandscapeColorTransform
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A still piece of the landscape's art at a distance: it is built from the art symbol of its name
 * and tinted by the light and air at that distance; its light layer glows instead at night.
 */
open class StaticLandscapePart(name: String, distance: Float) : LandscapePart(name) {
    private var lightLayer: String? = null

    init {
        setDistance(distance)
    }

    /** Names the child that is drawn with the light tint. */
    fun setLightLayer(name: String) {
        lightLayer = name
    }

    override fun doAttach() {
        if (isForeground) container.parent?.let { it.addChild(container) }
        updateColors()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // The tint follows light, moment and weather.
        if (delta.all || delta.light || delta.moment || delta.weather) updateColors()
    }

    protected open fun updateColors() {
        // Null when no light layer is named or no child has that name.
        val light = lightLayer?.let { container.getChildByNameOrNull(it) }
        for (child in container.children) {
            // The light child is tinted below with the "light" tint instead.
            if (child === light) continue
            LandscapeColorTransform.updateColorTransform(context, child.requestColorTransform(), distance, null)
            child.applyColorTransform()
        }
        if (light != null) {
            LandscapeColorTransform.updateColorTransform(context, light.requestColorTransform(), distance, "light")
            light.applyColorTransform()
        }
    }
}
