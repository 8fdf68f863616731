/*
 * Ambulance variant of Car with a fixed length, smoke point and beacon that is switched on from
 * construction. The beacon light sprite is built and attached in doAdded and disposed in
 * doRemoved. Its hoot plays a siren while stopped (state 1) and a honk otherwise.
 */
package app.town.car

import beacon.BeaconLight
import app.street.WelriVex
import rs.lib.mp.pixi.Sprite

class AmbulanceCar(welriVex: WelriVex) : Car(welriVex, "AmbulanceSymbol") {
    init {
        setLength(162f)
        setSmokePoint(67.5f,-27f)
        // The beacon light does not exist yet, so updateBeaconVisibility returns early here; the
        // flag takes effect when doAdded builds the light and calls it again.
        setBeaconOn(true)
    }

    override fun doAdded() {
        super.doAdded()
        val assets = welriVex.actorsSpriteTree
        val s = landscapeVectorScale * 0.85f
        val mc = BeaconLight(assets.buildSymbol("BeaconLight_Lamp") as Sprite, assets.buildSymbol("BeaconLight_Ray") as Sprite)
        beaconLight = mc
        container.addChild(mc)
        mc.name = "beaconLight_mc"
        mc.setScaleX(2f)
        mc.setScaleY(2f)
        mc.setLampScale(s)
        mc.setRayLength(150 * s)
        mc.setRayAngle(20f)
        mc.setX(15 * s)
        mc.setY(-86 * s)
        mc.setColorLight(0x70A6FF)
        updateBeaconVisibility()
    }

    override fun doRemoved() {
        val beaconLight = beaconLight
        // The beacon is disposed only once, and the field is cleared so Car's tint and tick code
        // skip it afterwards.
        if (beaconLight != null && !beaconLight.isDisposed()) {
            beaconLight.dispose()
            this.beaconLight = null
        }
        super.doRemoved()
    }

    override fun doHoot() {
        val stopped = getState() == 1
        if (stopped) {
            playSound("ambulance_siren")
        } else {
            playSound("ambulance_honk")
        }
    }
}
