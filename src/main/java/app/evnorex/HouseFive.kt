/*
 * Builds a building with an entrance, added in init, and four room windows registered through the
 * factory. A single light group holds window w5 and the door, and its hours are drawn from the
 * companion ranges each time buildLights runs.
 */
package app.evnorex

import house.Building
import house.Door
import house.HouseEntrance
import light.LightSettings
import light.LightWindow
import random.randomFloat
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer

class HouseFive(name: String, rotation: Float) : Building(name, rotation) {
    lateinit var door: Door

    init {
        HouseEntrance.add(this, 105f, 10f, 225f)
    }

    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addRoomWindow("w1")
        windowFactory.addRoomWindow("w2")
        windowFactory.addRoomWindow("w3")
        windowFactory.addRoomWindow("w4")
        val lightWindow = LightSettings(this, 2)
        lightWindow.startHour = randomFloat(startHourRange)
        lightWindow.endHour = randomFloat(endHourRange)

        lightWindow.add(LightWindow(lightWindow, "w5"))

        val door = Door(lightWindow)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-01"
        val x = 908 * vectorScale
        val y = vectorScale * (1160 - 7)
        door.setLocation(PixiPoint(x, y))
        // Unlike the other doors in this street, this one uses direction 1 and speed 80.
        door.motion().setDirection(1)
        door.motion().setSpeed(80f)
        lightWindow.add(door)

        this.door = door
    }

    companion object {
        /**
         * Both start bounds are 6, so the drawn start hour cannot vary as long as randomFloat
         * stays within its bounds.
         */
        private val startHourRange = RandomTimer(6f, 6f)
        private val endHourRange = RandomTimer(19f, 19.5f)
    }
}
