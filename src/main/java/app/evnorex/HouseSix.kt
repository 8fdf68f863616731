/*
 * Builds a building with five factory room windows and two separate light groups. Each group draws
 * its own start and end hours from the same companion ranges, so the two can differ. The first
 * group holds w6, and the second holds w7 and the door.
 */
package app.evnorex

import house.Building
import house.Door
import light.LightSettings
import light.LightWindow
import random.randomFloat
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer

class HouseSix(name: String, rotation: Float) : Building(name, rotation) {
    lateinit var door: Door

    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addRoomWindow("w1")
        windowFactory.addRoomWindow("w2")
        windowFactory.addRoomWindow("w3")
        windowFactory.addRoomWindow("w4")
        windowFactory.addRoomWindow("w5")
        val lightWindow = LightSettings(this, 2)
        lightWindow.startHour = randomFloat(startHourRange)
        lightWindow.endHour = randomFloat(endHourRange)

        lightWindow.add(LightWindow(lightWindow, "w6"))
        val lightWindow2 = LightSettings(this, 2)
        lightWindow2.startHour = randomFloat(startHourRange)
        lightWindow2.endHour = randomFloat(endHourRange)

        lightWindow2.add(LightWindow(lightWindow2, "w7"))

        val door = Door(lightWindow2)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-03"
        val x = 1064 * vectorScale
        // With vectorScale 2 the door lands at (2128, 2286).
        val y = vectorScale * (1160 - 17)
        door.setLocation(PixiPoint(x, y))
        // No speed is set here, unlike the other doors, so the motion keeps the speed it already
        // has.
        door.motion().setDirection(2)

        lightWindow2.add(door)
        this.door = door
    }

    companion object {
        /**
         * 10 + 1 / 6f evaluates to about 10.167, so start hours fall between 9.75 and about
         * 10.167.
         */
        private val startHourRange = RandomTimer(9.75f, 10 + 1 / 6f)
        private val endHourRange = RandomTimer(21.0f, 21.5f)
    }
}
