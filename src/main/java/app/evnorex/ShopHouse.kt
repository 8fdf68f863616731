/*
 * Builds the shop building from a static window w0 and six room windows. A light group of type
 * "shop" with fixed hours 9 to 23 holds window w7 and the door, which is also kept in the door
 * field.
 */
package app.evnorex

import house.Building
import house.Door
import light.LightSettings
import light.LightWindow
import rs.lib.mp.pixi.PixiPoint

class ShopHouse(name: String, rotation: Float) : Building(name, rotation) {
    lateinit var door: Door

    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addStaticWindow("w0")
        windowFactory.addRoomWindow("w1")
        windowFactory.addRoomWindow("w2")
        windowFactory.addRoomWindow("w3")
        windowFactory.addRoomWindow("w4")
        windowFactory.addRoomWindow("w5")
        windowFactory.addRoomWindow("w6")
        val lightSettings = LightSettings(this, 2)
        // The type marks this group as "shop"; none of the other buildings in this street set a
        // type.
        lightSettings.type = "shop"
        lightSettings.startHour = 9f
        lightSettings.endHour = 23f


        val wShadow7 = LightWindow(lightSettings, "w7")
        lightSettings.add(wShadow7)

        val door = Door(lightSettings)
        door.openSound = "door_open-03"
        door.closeSound = "door_close-01"
        val x = vectorScale * 94
        // With vectorScale 2 the door sits at (188, 2282).
        val y = vectorScale * (1160 - 19)
        door.setLocation(PixiPoint(x, y))
        // This is the only door in the street that sets its layer, here to 4.
        door.layer = 4
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)
        lightSettings.add(door)
        this.door = door
    }
}
