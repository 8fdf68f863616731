/*
 * Manages one swinging lamp of a Lantern: a Swing on its container, a ground light mask put behind
 * the lantern, and optional heart or egg views that replace the lamp's graphic. The constructor
 * starts the swing and adds the mask, so the container must already have a parent holding a child
 * named body. updateState runs after every recolor by the owning lantern; it chooses between
 * heart, egg and plain lamp, points the swing at what is shown and toggles light parts by the
 * context's lighting. release removes the mask, swing, heart and egg holder.
 */
package lantern

import animation.Swing
import egghunt.EggView
import random.Random
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayObjectUtil
import rs.lib.mp.pixi.PixiPoint
import yo.lib.mp.model.landscape.eggHunt.Egg
import kotlin.math.PI

class LanternLamp(private val host: Lantern, private val container: DisplayObjectContainer, private val offsetX: Float) {
    private var lightMask: DisplayObject? = null
    private var egg: Egg? = null
    private var heartSprite: DisplayObject? = null
    private var eggSprite: EggView? = null
    private val bounds = PixiPoint()
    val swing: Swing = Swing(container)

    init {
        // Each lamp gets its own speed; a random draw of 0.5 gives (0.15 + 0.7) * 8 = 6.8.
        swing.setSpeed((Random.nextFloat()*0.3f + 0.7f)*8)
        swing.setDamping(0.98f)
        createLightMask()
    }

    private fun createLightMask () {
        val mask = checkNotNull(host.buildDobForKeyOrNull("LanternGroundLightMask"))
        mask.alpha = 0.3f
        mask.name = "ground_light_mask_${container.name}"
        val parent = checkNotNull(container.parent)
        val body = checkNotNull(parent.getChildByNameOrNull("body"))
        DisplayObjectUtil.getSize(body, bounds)
        // Centered under the lantern body, shifted towards this lamp
        mask.x = body.x + bounds.x/2 + offsetX
        mask.y = bounds.y
        // Index 0 places the mask behind every existing child of the lantern, the body included.
        parent.addChildAt(mask, 0)
        lightMask = mask
    }

    private fun removeLightMask () {
        lightMask?.let { it.parent?.removeChild(it)}
    }

    fun release () {
        container.rotation = 0f
        swing.dispose()
        removeLightMask()
        // The heart and the egg's holder were added beside the lamp; the next attach makes its own.
        heartSprite?.let { it.parent?.removeChild(it) }
        eggSprite?.parent?.let { it.parent?.removeChild(it) }
    }

    fun setEgg(value: Egg?) {
        egg = value
    }

    fun updateState(bodyTransform: FloatArray, lightTransform: FloatArray) {
        val isHeart = host.context.getDateInfo().isNotableDate(2)
        val egg = egg
        val isEgg = host.context.eggHunt.isEnabled() &&
                host.context.canShowEggs() && egg != null
        var dob: DisplayObject = container
        // The plain lamp is hidden whenever a heart or an egg is shown.
        dob.visible = !isHeart && !isEgg
        if (isHeart) {
            // The heart is built once and reused on later updates until the date check turns
            // false.
            if (heartSprite == null) {
                val sprite = checkNotNull(host.buildDobForKeyOrNull("HeartLantern"))
                container.parent?.addChild(sprite)
                heartSprite = sprite
            }
            heartSprite?.let {
                dob = it
                it.x = container.x
                it.y = container.y
            }
        }
        heartSprite?.let {
            // Once the heart is no longer wanted it is detached and dropped, so a later true check
            // builds a fresh one.
            if (!isHeart) {
                if (it.parent != null) {
                    container.parent?.removeChild(it)
                }
                heartSprite = null
            }
        }
        if (isEgg) {
            checkNotNull(egg)
            var eggHolder: DisplayObject
            // The egg view is wrapped in its own holder container, which is what gets positioned
            // and removed; the view itself keeps its scale, a rotation of PI (half a turn) and the
            // lantern's distance.
            if (eggSprite == null) {
                val sprite = EggView(egg, host.view)
                val container = DisplayObjectContainer()
                container.addChild(sprite)
                this.container.parent?.addChild(container)
                eggHolder = container
                sprite.scale = host.vectorScale*0.65f
                sprite.rotation = PI.toFloat()
                sprite.distance = host.distance
                eggSprite = sprite
            }
            eggHolder = eggSprite!!.parent!!
            eggHolder.x = container.x
            // The holder follows the lamp on each update, 2 vector units lower; with a vectorScale
            // of 2 that is 4 below.
            eggHolder.y = container.y + 2*host.vectorScale
        }
        else {
            eggSprite?.let {
                if (this.container.parent != null) {
                    // Removes the holder, not the view, since the holder is the child added beside
                    // the lamp.
                    this.container.parent?.removeChild(it.parent!!)
                }
                eggSprite = null
            }
        }
        // The swing moves the heart when one is shown and the lamp container otherwise; the egg
        // holder is never swung.
        swing.setTarget(dob)
        val on = host.context.lighting.isLightOn()
        // body, light_on and light_off must exist or checkNotNull throws, while glow is optional.
        val body = checkNotNull(container.getChildByNameOrNull("body"))
        val glow = container.getChildByNameOrNull("glow")
        val lightOn = checkNotNull(container.getChildByNameOrNull("light_on"))
        val lightOff = checkNotNull(container.getChildByNameOrNull("light_off"))
        lightOn.visible = on
        lightOff.visible = !on
        body.colorTransform = bodyTransform
        glow?.visible = on
        if (on) {
            lightOn.colorTransform = lightTransform
            glow?.colorTransform = lightTransform
        }
        else {
            lightOff.colorTransform = bodyTransform
        }
        // The ground light shows only when the light is on and no heart is shown.
        lightMask?.visible = on && !isHeart
    }
}
