package app.town.car

import app.street.WelriVex
import beacon.BeaconLight
import rs.lib.mp.pixi.Sprite
import util.RandomUtils

class FordCrownSymbol(welriVex: WelriVex): Car(welriVex,"FordCrownSymbol") {
    companion object {
        private val bodyColors = intArrayOf(3158064, 8947848, 15658734, 5580582, 2175566, 11704711)
    }

    var policeVisible = false

    init {
        setLength(194f)
        setSmokePoint(90f,-26f)
    }


    private fun updatePoliceLogo() {
        val logo = container.getChildByName("policeLogo")
        logo.setVisible(policeVisible)
        if (!policeVisible) return
        logo.setScaleX(if (direction == 2) 1f else -1f)
    }

    override fun doRemoved() {
        beaconLight?.dispose()
        beaconLight = null
        super.doRemoved()
    }

    override fun initSymbol() {
        val spriteTree = welriVex.actorsSpriteTree
        val lightLv = landscapeVectorScale * 0.85f
        if (policeVisible) {
            bodyColor = 0xffffff
            flasherColorIndex = if(direction == 1)  0x70a6ff else  0xff4e4a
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
            beaconLight_mc.setRayLength(lightLv * 150)
            beaconLight_mc.setRayWidth(lightLv * 20)
            beaconLight_mc.setX(lightLv * -9)
            beaconLight_mc.setY(lightLv * -59)
        }
    }

    override fun doHoot() {
        if (!policeVisible) {
            super.doHoot()
            return
        }
        if (getState() == 1) {
            playSound("police_radio")
        } else {
            playSound("police_siren")
        }
    }

    override fun updateColors() {
        container.getChildByName("flasher").setVisible(policeVisible)
        super.updateColors()
        var sc = if (context.getLightState().isLightOn()) 16731722 else 16624296
        if (direction == 1) {
            sc = if (context.getLightState().isLightOn()) 7382783 else 11063549
        }
        beaconLight?.setColorLight(sc)
        val nameOrNull = container.getChildByNameOrNull("policeStripe")
        if (nameOrNull != null) {
            nameOrNull.setVisible(policeVisible)
            nameOrNull.setColorTransform(ambientTransform)
        }
        val nameOrNull2 = container.getChildByNameOrNull("policeLogo")
        if (nameOrNull2 != null) {
            nameOrNull2.setVisible(policeVisible)
            nameOrNull2.setColorTransform(ambientTransform)
        }
        updateLights()
    }

    override fun setDirection(value: Int) {
            if (direction == value) return
            super.setDirection(value)
            if (policeVisible) {
                updatePoliceLogo()
            }
        }
}
