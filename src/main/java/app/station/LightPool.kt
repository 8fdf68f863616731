package app.station

import yo.lib.mp.gl.landscape.context.LandscapeColorTransform
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/** The pools of light the station's lamps cast on the ground: shown while the lights are on. */
class LightPool : LandscapePart("lightPool") {
    override fun doAttach() {
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // Only full, light or moment changes can switch the lamps or change the tint.
        if (delta.all || delta.light || delta.moment) update()
    }

    private fun update() {
        // The tint is updated even while hidden, so the pools are right when they next show.
        container.isVisible = context.lightState.isLightOn()
        LandscapeColorTransform.updateColorTransform(context, container.requestColorTransform(), distance, "light")
        container.applyColorTransform()
    }
}
