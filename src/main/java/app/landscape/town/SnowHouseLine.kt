package app.landscape.town

import parts.SeasonBook
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Creature

/**
 * A line of trees or houses of the town's art: its "body" follows the light of the moment, and its
 * "snow" shows in winter unless snow is disabled for the line.
 */
class SnowHouseLine(path: String) : Creature(path) {
    private var snowEnabled = true

    fun setSnowEnabled(value: Boolean) {
        snowEnabled = value
        // Before attach there is no update; doAttach applies the flag then.
        if (isAttached) update()
    }

    override fun doAttach() {
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.colorsChanged || delta.dateChanged) update()
    }

    private fun update() {
        // Art without a body child is tinted as a whole.
        val body = container.getChildByNameOrNull("body") ?: container
        setDistanceColorTransform(body, distance)
        val snow = container.getChildByNameOrNull("snow") ?: return
        // Snow shows only in winter while enabled. A hidden snow keeps its old tint until it shows
        // again.
        snow.isVisible = snowEnabled && SeasonBook.seasonOf(context) == SeasonBook.WINTER
        if (snow.isVisible) setDistanceColorTransform(snow, distance, "snow")
    }
}
