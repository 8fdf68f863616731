/*
 * Turns a wheel at a rate set by the wind and recolors it for the current light. On attach it
 * subscribes to the stage ticker, finds the "wheel" child and its optional "body" and "light"
 * children, then computes the angular speed. Each tick adds that speed times the elapsed seconds
 * to the wheel's rotation. A context change recomputes the speed when "all" or "weather" changed,
 * and only recolors when just "light" changed. doDetach removes the tick listener again.
 */
package app.station

import color.ColorUtils
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import parts.StaticLandscapePart as StaticPart
import kotlin.math.PI
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectUtil
import yo.lib.mp.gl.landscape.core.LandscapePart

class RotatingWheel(path: String, distance:Float): LandscapePart(path) {
    private lateinit var wheel:DisplayObject
    private var body:DisplayObject? = null
    private var light:DisplayObject? = null
    private var wheelAngle = 0f
    /**
     * A scratch buffer that updateTransform refills on every updateLight call. It is then applied
     * to the body or the wheel.
     */
    private val colorTransform: FloatArray = ColorUtils.createColorTransform()

    init {
        setDistance(distance)
        // Adds a static "base" child part placed at the same distance as the wheel.
        add(StaticPart("base", distance))
    }

    fun updateLight() {
        ColorTransforms.updateTransform(context, colorTransform, distance)
        // The body gets the color transform when present, otherwise the whole wheel
        val bodyDo = if (body != null) { body } else { wheel }
        DisplayObjectUtil.setColorTransform(bodyDo!!, colorTransform)
        val l = light
        if (l != null) {
            // The light is shown only while the context's lightState reports lights on. Its own
            // "light" color transform is computed only when it is visible.
            l.setVisible(context.lightState.isLightOn())
            if (l.isVisible()) {
                ColorTransforms.updateTransform(context, l.requestColorTransform(), distance, "light")
                l.applyColorTransform()
            }
        }
    }

    override fun doAttach() {
        context.stage.ticker.onTick.add(tickListener)
        // A missing "wheel" child gives null here, and casting null to the non-null type throws.
        wheel = container.getChildByNameOrNull("wheel") as DisplayObject
        val wheelContainer = wheel
        if (wheelContainer is Container) {
            body = wheelContainer.getChildByNameOrNull("body")
            light = wheelContainer.getChildByNameOrNull("light")
        }
        update()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // If neither "all" nor "weather" changed, the speed is kept. If "light" changed too, only
        // the colors are refreshed.
        if (!delta.all && !delta.weather) {
            if (delta.light) {
                updateLight()
            }
            return
        }
        update()
    }

    fun update() {
        val t = context.getWindSpeed()
        // Rotation speed grows with the square of the value and keeps its sign
        wheelAngle = (t * t * PI / 180.0f).toFloat()
        if (t < 0.0f) wheelAngle = -wheelAngle
        updateLight()
    }

    private val tickListener = object:EventListener<Event> {
        override fun onEvent(event: Event?) {
            // deltaMs is converted to seconds. At 16 ms per tick and a speed of 1.745, each tick
            // adds about 0.028 to the rotation.
            val dt = context.stage.ticker.deltaMs / 1000f
            val da = wheelAngle * dt
            wheel.rotation += da
        }
    }

    override fun doDetach() {
        context.stage.ticker.onTick.remove(tickListener)
    }
}
