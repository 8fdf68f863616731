/*
 * Runs a street sweeper at distance 270 that reacts to weather, date and colors. update hides the
 * whole object at night, adds an AngelPart child while notable date 2 holds, and shows the
 * "sweeper" child only by day when there is no angel. Weather events and location or date changes
 * run update, while a color-only change just reapplies ground colors to the sweeper and "base". On
 * attach the listener is added after the first update, and on detach it is removed.
 */
package app.landscape.town

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.Creature

class SweeperPart(path: String) : Creature(path) {
    private var sweeper: DisplayObject? = null
    private var angelPart: AngelPart? = null
    /**
     * The last state applied, either "angel" or null; an AngelPart is created or disposed only
     * when this changes, so repeated updates keep a single angel.
     */
    private var currentState: String? = null
    private val listener = SweeperListener()

    override fun doInit() {
        setDistance(270f)
    }

    override fun doAttach() {
        update()
        context.weather.changed.add(listener)
    }

    override fun doDetach() {
        val weatherContext = context.weather
        weatherContext.changed.remove(listener)
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.locationChanged || delta.dateChanged) {
            update()
        } else if (delta.colorsChanged) {
            updateSweeper()
        }
    }

    /**
     * An inner class, so its handler can call this part's update.
     */
    private inner class SweeperListener : EventListener<Any?> {
        override fun onEvent(o: Any?) {
            update()
        }
    }

    companion object {
    }

    /**
     * Relies on update having run first, because sweeper is assigned only there.
     */
    private fun updateSweeper() {
        val s: DisplayObject = sweeper!!

        // A hidden sweeper keeps its old colors, while "base" is recolored either way.
        if (s.isVisible) {
            applyGroundColor(sweeper)
        }
        applyGroundColor(container.getChildByNameOrNull("base"))
    }

    private fun applyGroundColor(part: DisplayObject?) {
        // When part is a container with a "snow" child, the snow gets the snow transform and the
        // "body" child gets the ground one; otherwise the part itself gets the ground transform.
        var s: DisplayObject? = (part as? DisplayObjectContainer)?.getChildByNameOrNull("snow") ?: part
        if (s != null && s !== part) {
            // snow
            val ct = s.requestColorTransform()
            context.computeColorTransform(ct, 225f, "snow")
            s.applyColorTransform()
            s = (part as? DisplayObjectContainer)!!.getChildByNameOrNull("body")
        }
        val ct = s!!.requestColorTransform()
        context.computeColorTransform(ct, 225f, "ground")
        s.applyColorTransform()
    }

    private fun update() {
        val dob = dob
        checkNotNull(dob)
        val night = context.weather.isNight()
        dob.isVisible = !night
        val notable = context.calendar().isNotableDate(2)
        val state = if (notable) "angel" else null

        if (state != currentState) {
            currentState = state
            val part: AngelPart? = when (state) {
                "angel" -> AngelPart("angel")
                else -> null
            }

            // Disposes the previous angel before keeping the new one, then adds the new one as a
            // child of this part.
            if (angelPart !== part) {
                angelPart?.dispose()
                angelPart = part
                if (part != null) add(part)
            }
        }

        val sweeper: DisplayObject = container.getChildByName("sweeper")
        // The sweeper is hidden at night and also whenever an angel is present.
        sweeper.isVisible = !(context.weather.isNight() || angelPart != null)
        this.sweeper = sweeper
        updateSweeper()
    }
}
