package app.town.car

import app.street.WelriVex
import beacon.BeaconLight
import rs.lib.mp.pixi.Sprite

/** A green car; its variant is a patrol car with the "variant" part and a beacon on the roof. */
class GreenCar(welriVex: WelriVex) : Car(welriVex, "GreenCarSymbol") {
    @JvmField
    var variant = false

    init {
        setLength(165f)
    }

    override fun initSymbol() {
        container.getChildByName("variant").setVisible(variant)
        // A plain car gets no beacon and leaves beaconLight as it was.
        if (!variant) return
        val assets = welriVex.actorsSpriteTree
        // s is 0.85 at landscape scale 1, which gives a ray of 127.5 and the lamp 59.5 above the
        // origin (negative y is up).
        val s = landscapeVectorScale * 0.85f
        val beacon = BeaconLight(assets.buildSymbol("BeaconLight_Lamp") as Sprite, assets.buildSymbol("BeaconLight_Ray") as Sprite)
        beacon.name = "beaconLight_mc"
        beacon.setLampScale(s)
        beacon.setRayLength(150 * s)
        beacon.setX(0f)
        beacon.setY(-70 * s)
        container.addChild(beacon)
        beaconLight = beacon
        // Runs after beaconLight is assigned, so it sees the new beacon.
        updateBeaconVisibility()
    }
}
