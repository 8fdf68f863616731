/*
 * Puts a bike on a man. attach reparents the bike sprite into his armature, moves the lamp and an
 * optional headlight into his content, sets his bell sounds and hooks the tap, context and dispose
 * listeners. Taps set his speed through applySpeed, which also sets the armature motion speed and
 * wheelAngle, the value the ride behavior turns the crank by. Light or weather changes recolor the
 * lights, and disposing the man removes all three listeners.
 */
package town.bike

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import welrivex.man.Man
import welrivex.man.ManBody
import welrivex.man.SmallMan
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.SpriteTree
import text.TextUtil as NumberUtils
import yo.lib.mp.gl.landscape.core.LandscapePart

class BikeView(
    private val spriteTree: SpriteTree,
    private val landscape: LandscapePart?,
    private val man: Man,
    private val bikeSprite: Container
) {

    private var headLight: DisplayObject? = null
    private val lampSprite: DisplayObject

    private val lampOffset = PixiPoint()
    private var tapCount = 0
    private var speedScale = 1.0f

    /**
     * This is the crank rotation in radians per unit of dt, and applySpeed sets it.
     */
    var wheelAngle = 1.0f


    private val disposeListener = object : EventListener<ActorEvent> {
        override fun onEvent(event: ActorEvent?) {
            man.onTap.remove(tapListener)
            man.onDisposed.remove(this)
            landscape?.context?.onDelta?.remove(contextListener)
        }
    }

    private val contextListener = object : EventListener<DeltaEvent> {
        override fun onEvent(event: DeltaEvent?) {
            // Other context changes leave the lights as they are.
            val delta = event!!.delta as ContextDelta
            if (delta.lightChanged || delta.weatherChanged) {
                updateLights()
            }
        }
    }

    // each tap picks the next speed in the cycle: slow, slow, fast
    private val tapListener = object : EventListener<InteractionEvent> {
        override fun onEvent(event: InteractionEvent?) {
            var offset = when {
                // With a base scale of 1, the taps give 0.5, 0.5 and 4, then wrap back to 0.5.
                0 == tapCount % 3 -> man.getBaseScale() / 2
                1 == tapCount % 3 -> man.getBaseScale() / 2
                2 == tapCount % 3 -> man.getBaseScale() * 4
                else -> 0f
            }
            applySpeed(offset)
            tapCount++
        }
    }


    init {
        lampSprite = bikeSprite.getChildByName("lamp")
    }


    fun attach() {
        if (man is SmallMan) {
            // A SmallMan gets a smaller bike sprite and a wheel speed scale of 0.95.
            speedScale = 0.95f
            bikeSprite.scaleX = 0.7214391f
            bikeSprite.scaleY = 0.7214391f
        }
        val body = man.body as ManBody
        body.setBodyType("Bike")
        body.setVariant("default")
        bikeSprite.x = 0f
        bikeSprite.y = 0f
        val armature = body.requireArmature()
        val legSprite = armature.requireBone("LegRight").sprite as DisplayObject
        val rootSprite = armature.root
        // The bike is drawn just above the right leg sprite. If that sprite is not a root child,
        // indexOf gives -1 and the bike goes to index 0.
        rootSprite.addChildAt(bikeSprite, rootSprite.children.indexOf(legSprite) + 1)

        val lamp = bikeSprite.getChildByName("lamp")
        lampOffset.x = lamp.x
        lampOffset.y = lamp.y
        // lampOffset serves as a scratch point: the lamp's bike-space position goes to global
        // space, then to the man's local space, in place.
        var lampPos = bikeSprite.localToGlobal(lampOffset, lampOffset)
        lampPos = man.globalToLocal(lampPos, lampPos)
        lamp.x = lampPos.x
        lamp.y = lampPos.y
        man.addChild(lamp)

        if (landscape != null) {
            val speedFactor = man.getScale()
            // The headlight offset is fixed and scaled by the man's scale, so a scale of 0.5 gives
            // (-23.75, -41) in bike space.
            lampOffset.x = -47.5f * speedFactor
            lampOffset.y = -82f * speedFactor
            var headLightPos = bikeSprite.localToGlobal(lampOffset, lampOffset)
            headLightPos = man.globalToLocal(headLightPos, headLightPos)
            val headLight = spriteTree.create("HeadLight")
            headLight.scaleX = man.getScale()
            headLight.scaleY = man.getScale()
            headLight.x = headLightPos.x
            headLight.y = headLightPos.y
            headLight.name = "head_light"
            headLight.alpha = 0.7f
            man.addChild(headLight)
            this.headLight = headLight
        }
        // Only the man's content takes his depth scale and is mirrored when he turns, so the lamp
        // and the headlight go into it, where they stand on the bike.
        for (light in listOfNotNull(lamp, headLight)) {
            val p = man.container.globalToLocal(man.localToGlobal(PixiPoint(light.x, light.y)))
            light.x = p.x
            light.y = p.y
            man.container.addChild(light)
        }
        updateLights()
        val bellSounds = ArrayList<String>()
        for (i in 0 until 2) {
            // This yields two bell sound names, for the numbers 1 and 2.
            bellSounds.add("bike_bell-" + NumberUtils.formatNumber(i + 1))
        }
        man.bellSounds = bellSounds.toTypedArray()

        // With no landscape no context listener is added, and updateLights returns early, so the
        // lights keep their colors.
        landscape?.context?.onDelta?.add(contextListener)
        man.onDisposed.add(disposeListener)
        man.onTap.add(tapListener)
    }


    fun applySpeed(speedX: Float) {
        man.setSpeed(speedX)
        val scaleFactor = 1 / man.getScale()
        man.body.requireArmature().getMotion().setSpeed(3.81f * speedX * scaleFactor)
        // With speedX 2, a scale of 1, a bike scaleX of 1 and a speedScale of 1, wheelAngle is -2
        // * π / 180 ≈ -0.0349 and the motion speed is 3.81 * 2 = 7.62.
        wheelAngle = (-speedX * 1f * scaleFactor / bikeSprite.scaleX * speedScale * Math.PI / 180.0f).toFloat()
        man.updateSpeedX()
    }


    private fun updateLights() {
        if (landscape == null) {
            return
        }
        // Depth is the man's worldZ divided by the camera's focal length, and it is passed to each
        // color transform.
        val z = man.worldZ / landscape.getCamera().focalLength
        val weather = landscape.context.weather
        headLight?.let { headLight ->
            headLight.isVisible = weather.isLightOn()
            val t = headLight.requestColorTransform()
            landscape.context.updateColorTransform(t, z, "light")
            headLight.applyColorTransform()
        }
        val t = lampSprite.requestColorTransform()
        landscape.context.updateColorTransform(t, z, if (weather.isLightOn()) "light" else "ground")
        lampSprite.applyColorTransform()
    }


    fun getBikeSprite(): Container {
        return bikeSprite
    }
}
