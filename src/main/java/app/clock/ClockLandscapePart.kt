/*
 * Landscape part that hosts the clock. On attach it gives the container a hit rectangle if it has
 * none, creates a ClockController and matches its visibility to the play state. On detach it
 * disposes the controller. Context changes either refresh the hands and colors or only the colors.
 */
package app.clock

import rs.lib.mp.pixi.ColorTransformPool
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

class ClockLandscapePart(path: String, distance: Float) :
    LandscapePart(path) {
    /**
     * Set in doAttach; the other overrides assume attach has already run.
     */
    private lateinit var clock: ClockController

    init {
        setDistance(distance)
    }

    private fun updateColors() {
        val isNight = context.isNight

        val container = container
        val dayColorTransform = ColorTransformPool.getInstance().obtainColorTransform()
        context.computeColorTransform(dayColorTransform, distance)

        val nightColorTransform = ColorTransformPool.getInstance().obtainLightTransform()
        context.computeColorTransform(nightColorTransform, distance, "light")

        val face = container.getChildByName("face")
        val hourHandle = container.getChildByName("hour_handle")
        val minuteHandle = container.getChildByName("minute_handle")

        // At night the face takes the light transform while both hands keep the day transform.
        face.setColorTransform(if(!isNight) dayColorTransform else nightColorTransform)
        hourHandle.setColorTransform(dayColorTransform)
        minuteHandle.setColorTransform(dayColorTransform)
    }

    private fun update() {
        clock.refresh()
        updateColors()
    }

    override fun doAttach() {
        val container = container
        if(container.hitRect == null) {
            container.hitRect = rs.lib.mp.pixi.DisplayBounds.compute(container)
        }

        clock = ClockController(landscape, container)
        clock.setVisible(isPlay)

        update()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Full or moment changes refresh the hands and colors; a light-only change just recolors.
        if(delta.all || delta.momentDelta != null) {
            update()
        } else if(delta.light) {
            updateColors()
        }
    }

    override fun doDetach() {
        clock.dispose()
    }

    override fun doPlay(value: Boolean) {
        clock.setVisible(value)
    }
}
