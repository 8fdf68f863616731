/*
 * Drives one lantern made of a body sprite and two LanternLamp objects, all found by name in its
 * container. doAttach builds the lamps, hands the egg to the right one, sets the swing force and
 * runs a first update. Later context changes that touch light, weather or everything rerun update,
 * which rebuilds both color transforms for this distance and pushes them to the body and both
 * lamps. Wind changes reach it through onWindChanged, called by the parent.
 */
package lantern

import color.ColorUtils as ColorTransformFactory
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.Creature
import yo.lib.mp.model.landscape.eggHunt.Egg

class Lantern (distance: Float, path: String) : Creature(path){
    var egg: Egg?=null
    private lateinit var leftLamp: LanternLamp
    private lateinit var rightLamp: LanternLamp
    private lateinit var body: Sprite
    private val bodyTransform = ColorTransformFactory.create()
    private val lightTransform = ColorTransformFactory.create()

    init {
        this.distance = distance
    }

    fun onWindChanged () {
        applyWindSway()
    }

    private fun applyWindSway () {
        // The parent must be a Lanterns or this cast throws; the shared wind speed is passed with
        // its sign flipped, so a speed of 2 gives both lamps a force of -2.
        val value = -(parent as Lanterns).windSpeed
        leftLamp.swing.setForce(value)
        rightLamp.swing.setForce(value)
    }

    private fun update () {
        val bodyDob = container.getChildByNameOrNull("body")!!
        // The light transform is built from the same context and distance as the body transform,
        // but with the light key, so lit parts get their own tint.
        ColorTransforms.build(context, bodyTransform, distance)
        ColorTransforms.build(context, lightTransform, distance, "light")
        bodyDob.colorTransform = bodyTransform
        leftLamp.updateState(bodyTransform, lightTransform)
        rightLamp.updateState(bodyTransform, lightTransform)
    }

    override fun doAttach() {
        container.interactive = false
        // Each lamp gets an offset of 30 vector units to one side, which it uses to place its
        // ground light mask.
        val dx = 30*vectorScale
        leftLamp = LanternLamp(this, container.getChildByName("leftLamp") as DisplayObjectContainer,-dx)
        rightLamp = LanternLamp(this, container.getChildByName("rightLamp") as DisplayObjectContainer,dx)
        body = container.getChildByName("body") as Sprite
        body.interactive = false
        // Only the right lamp carries the egg
        rightLamp.setEgg(egg)
        applyWindSway()
        update()
    }

    override fun doDetach() {
        leftLamp.release()
        rightLamp.release()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light || delta.weather) {
            update()
        }
    }
}
