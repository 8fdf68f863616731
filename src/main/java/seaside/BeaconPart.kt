/*
 * Shows a rotating beacon light over the beacon sprite only while the landscape context reports
 * night. Attaching, and any full or light context change, calls update, which creates or disposes
 * the BeaconLight and then recolors the body and the light. While attached, each stage tick
 * advances the light by that tick's elapsed milliseconds. The light is added to the beacon's
 * parent rather than to the beacon, so updatePosition moves it after each parallax change to the
 * beacon's x and y plus 3 and 5 units times the vector scale.
 */
package seaside

import beacon.BeaconLight
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import kotlin.random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.core.Creature

class BeaconPart : Creature("beacon_mc") {
    private var flame: BeaconLight? = null
    /**
     * NaN means no angle was given, so buildFlame picks a random start between 0 and 360 degrees.
     */
    private var angle = Float.NaN
    private val listener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            val t = context.stage.ticker.deltaMs
            flame?.tick(t)
        }
    }

    override fun doAttach() {
        update()
        context.stage.ticker.onTick.addListener(listener)
    }

    override fun doDetach() {
        context.stage.ticker.onTick.removeListener(listener)
        flame?.dispose()
        flame = null
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light) {
            update()
        }
    }

    override fun doReflectParallax() {
        super.doReflectParallax()
        updatePosition()
    }

    private fun update() {
        updateVisibility()
        updateColors()
    }

    private fun updateVisibility() {
        val v = context.isNight()
        // Returns when whether a flame exists already matches night, so repeated updates neither
        // rebuild nor dispose it.
        if (flame != null == v) return
        if (!v) {
            flame?.dispose()
            flame = null
        } else {
            flame = buildFlame()
            updatePosition()
        }
    }

    private fun buildFlame(): BeaconLight {
        val dob = checkNotNull(this.dob)
        val parent = dob.requireParent()
        val lamp = buildDobForKey("BeaconLight_Lamp") as Sprite
        val rayImage: Sprite = buildDobForKey("BeaconLight_Ray") as Sprite
        rayImage.setBlendMode(2)
        val light = BeaconLight(lamp, rayImage)
        parent.addChild(light)
        light.setRadius(getVectorScale())
        light.setLength(450.0f * getVectorScale())
        val a = angle
        light.setAngle(if (a.isNaN()) Random.nextFloat() * 360.0f else a)
        light.setScaleX(0.4f)
        light.setScaleY(0.4f)
        return light
    }

    private fun updatePosition() {
        val f = flame ?: return
        val dob = checkNotNull(this.dob)
        f.setX(dob.x + 3.0f * getVectorScale())
        f.setY(dob.y + 5.0f * getVectorScale())
    }

    private fun updateColors() {
        val dob = container.getChildByName("body_mc")
        val d = Sea.distances[2]
        setDistanceColorTransform(dob, d)
        val f = flame ?: return
        val c = f.colorTransform
        val distance = Sea.distances[0]
        this.context.updateColorTransform(c, distance, "light")
        f.applyColorTransform()
    }

    fun setAngle(value: Float) {
        // Read only when a light is next built; a light that already exists keeps its angle.
        this.angle = value
    }

    companion object
}
