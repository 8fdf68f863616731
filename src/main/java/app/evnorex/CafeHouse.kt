/*
 * Builds a cafe building that also owns a Balcony part, added in init as a child of the building.
 * buildLights registers seven room windows through the factory. It then creates a cafeRoom group
 * with fixed hours that holds window w8 and the door. cafeRoom can be read from outside but only
 * set here.
 */
package app.evnorex

import house.Building
import house.Door
import light.LightSettings
import light.LightWindow
import rs.lib.mp.pixi.PixiPoint

class CafeHouse(name: String, rotation: Float) : Building(name, rotation) {
    lateinit var door: Door
    lateinit var cafeRoom: LightSettings
        private set

    private val balcony = Balcony()

    init {
        add(balcony)
    }

    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addRoomWindow("w1")
        windowFactory.addRoomWindow("w2")
        windowFactory.addRoomWindow("w3")
        windowFactory.addRoomWindow("w4")
        windowFactory.addRoomWindow("w5")
        windowFactory.addRoomWindow("w6")
        windowFactory.addRoomWindow("w7")
        val cafeRoom = LightSettings(this, 2)
        this.cafeRoom = cafeRoom
        cafeRoom.startHour = 9f
        // These fixed hours are the same for every CafeHouse; the end hour 1 is smaller than the
        // start hour 9.
        cafeRoom.endHour = 1f

        val wShadow8 = LightWindow(cafeRoom, "w8")
        cafeRoom.add(wShadow8)

        val door = Door(cafeRoom)
        door.openSound = "door_open-02"
        door.closeSound = "door_close-01"
        // With vectorScale 2 the door sits at (900, 2294).
        val x = vectorScale * 450
        val y = vectorScale * (1160 - 13)
        door.setLocation(PixiPoint(x, y))
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)

        cafeRoom.add(door)
        this.door = door
    }

}
