/*
 * Recolors a house to follow both the cafe room's day/night state and the landscape context. While
 * attached it listens to the room's state, and any such event or any location or color change
 * rebuilds day, night and snow color transforms at distance 225. At night the snow and the body
 * both take the "light" transform; by day the snow takes the "snow" one and the body the plain
 * one. The listener is added on attach and removed on detach, in that same room state.
 */
package app.landscape.town

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import color.ColorUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import app.evnorex.CafeHouse
import yo.lib.mp.gl.landscape.core.Creature

class HouseSnowPart(path: String, private val house: CafeHouse) : Creature(path) {
    /**
     * Kept in a field so that doDetach removes the very same listener object that doAttach added.
     */
    private val houseListener = object  : EventListener<Event> {
        override fun onEvent(e: Event) {
            update()
        }
    }

    private fun applyColors() {
        val houseRoom = house.cafeRoom

        val isNight = houseRoom.state.isNight
        val dayColorTransform = ColorUtils.create()
        val nightColorTransform = ColorUtils.create()
        var displayObject = this.dob

        checkNotNull(displayObject)
        context.computeColorTransform(dayColorTransform, 225f)
        context.computeColorTransform(nightColorTransform, 225f, "light")
        // When the display object is a container that has a "snow" child, the snow and the "body"
        // child are tinted separately; otherwise the whole object takes a single transform.
        if (displayObject is DisplayObjectContainer) {
            val snow = container.getChildByNameOrNull("snow")
            if (snow != null) {
                if (isNight) {
                    snow.colorTransform = nightColorTransform
                }
                else {
                    val ct = ColorUtils.create()
                    context.computeColorTransform(ct, 225f, "snow")
                    snow.colorTransform = ct
                }
                // From here the day or night transform below goes only to the body, so the snow
                // tint just set is not overwritten.
                displayObject = container.getChildByName("body")

            }
        }
        if (isNight) {
            displayObject.colorTransform = nightColorTransform
        }
        else {
            displayObject.colorTransform = dayColorTransform
        }

    }

    override fun doAttach() {
        var houseRoom = house.cafeRoom
        houseRoom.state.changed.add(houseListener)
        update()
    }

    override fun doDetach() {
        var houseRoom = house.cafeRoom
        houseRoom.state.changed.remove(houseListener)
    }

    /**
     * A location change runs the full update and a color-only change recolors directly; both end
     * in the same applyColors call.
     */
    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.locationChanged) {
            update()
        }
        else if (delta.colorsChanged) {
            applyColors()
        }
    }

    private fun update() {
        applyColors()
    }

    override fun doInit() {
        setDistance(225f)
    }
}
