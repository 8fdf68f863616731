/*
 * Draws a sedan that turns into a police car when policeVisible is set. In police mode, initSymbol
 * picks the body and flasher colors, mirrors the logo, and builds a BeaconLight from two sprites
 * into the inherited beaconLight field. doRemoved disposes that beacon. updateColors toggles the
 * flasher, stripe and logo and tints the beacon by direction and light state. setDirection
 * re-mirrors the logo, and doHoot swaps to radio or siren sounds. policeVisible has to be set
 * before initSymbol runs, because the beacon and body color are only chosen there.
 */
package app.town.car

import app.street.WelriVex
import beacon.BeaconLight
import rs.lib.mp.pixi.Sprite
import util.RandomUtils

class FordCrownSymbol(welriVex: WelriVex): Car(welriVex,"FordCrownSymbol") {
    companion object {
        private val bodyColors = intArrayOf(3158064, 8947848, 15658734, 5580582, 2175566, 11704711)
    }

    /**
     * Read by initSymbol, doHoot, updateColors and setDirection. Setting it after initSymbol never
     * adds or removes the beacon.
     */
    var policeVisible = false

    init {
        setLength(194f)
        setSmokePoint(90f,-26f)
    }


    private fun updatePoliceLogo() {
        val logo = container.getChildByName("policeLogo")
        logo.setVisible(policeVisible)
        if (!policeVisible) return
        // Direction 2 keeps scale 1; every other direction mirrors the logo with -1.
        logo.setScaleX(if (direction == 2) 1f else -1f)
    }

    override fun doRemoved() {
        // Nulling after dispose keeps a repeat removal from disposing twice, and it makes
        // updateColors' safe call skip the beacon.
        beaconLight?.dispose()
        beaconLight = null
        super.doRemoved()
    }

    override fun initSymbol() {
        val spriteTree = welriVex.actorsSpriteTree
        // Example: with landscapeVectorScale 1, scale is 0.85, giving a ray 127.5 long and 17
        // wide, placed at (-7.65, -50.15).
        val scale = landscapeVectorScale * 0.85f
        if (policeVisible) {
            bodyColor = 0xffffff
            flasherColor = if(direction == 1)  0x70a6ff else  0xff4e4a
        } else {
            bodyColor = RandomUtils.pick(bodyColors)
        }
        shadowType = ShadowType.CAR
        updatePoliceLogo()
        if (policeVisible) {
            val lampSprite = (spriteTree.createSprite("BeaconLight_Lamp") as Sprite)
            val raySprite = (spriteTree.createSprite("BeaconLight_Ray") as Sprite)

            val beaconLight_mc = BeaconLight(lampSprite, raySprite)
            beaconLight = beaconLight_mc
            container.addChild(beaconLight_mc)
            beaconLight_mc.name = "beaconLight_mc"
            beaconLight_mc.setScaleX(2f)
            beaconLight_mc.setScaleY(2f)
            beaconLight_mc.setRayLength(scale * 150)
            beaconLight_mc.setRayWidth(scale * 20)
            beaconLight_mc.setX(scale * -9)
            beaconLight_mc.setY(scale * -59)
        }
    }

    override fun doHoot() {
        if (!policeVisible) {
            super.doHoot()
            return
        }
        // State 1 plays the radio; any other state plays the siren.
        if (getState() == 1) {
            playSound("police_radio")
        } else {
            playSound("police_siren")
        }
    }

    override fun updateColors() {
        container.getChildByName("flasher").setVisible(policeVisible)
        super.updateColors()
        // Picks from two pairs: direction 1 uses the second pair, and any other direction uses the
        // first. The light state then selects within the pair.
        var beaconColor = if (context.getLightState().isLightOn()) 16731722 else 16624296
        if (direction == 1) {
            beaconColor = if (context.getLightState().isLightOn()) 7382783 else 11063549
        }
        beaconLight?.setColorLight(beaconColor)
        // The stripe and logo are looked up with OrNull and skipped if absent, unlike
        // updatePoliceLogo, which requires the logo.
        val stripe = container.getChildByNameOrNull("policeStripe")
        if (stripe != null) {
            stripe.setVisible(policeVisible)
            stripe.setColorTransform(ambientTransform)
        }
        val logo = container.getChildByNameOrNull("policeLogo")
        if (logo != null) {
            logo.setVisible(policeVisible)
            logo.setColorTransform(ambientTransform)
        }
        updateLights()
    }

    override fun setDirection(value: Int) {
            // When the direction is unchanged, this returns early and skips the base work and the
            // logo update.
            if (direction == value) return
            super.setDirection(value)
            if (policeVisible) {
                updatePoliceLogo()
            }
        }
}
