/*
 * Declares the lights and door of one building. Four room windows are registered through the
 * window factory on their own, and w5 and w6 share one room created by createRoom. Two
 * LightSettings groups follow, and each draws its start and end hours from the companion ranges
 * each time buildLights runs. The first group holds window w7 and the Door, which is also kept in
 * the door field. The second group holds w8 to w10.
 */
package app.evnorex

import house.Building
import house.Door
import light.LightSettings
import light.LightWindow
import random.randomFloat
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer

class ApartmentHouse(name: String, rotation: Float) : Building(name, rotation) {
    lateinit var door: Door

    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addRoomWindow("w1")
        windowFactory.addRoomWindow("w2")
        windowFactory.addRoomWindow("w3")
        windowFactory.addRoomWindow("w4")
        val lw = windowFactory.createRoom()
        windowFactory.addWindow(lw, "w5")
        windowFactory.addWindow(lw, "w6")

        val lightWindow = LightSettings(this, 2)
        lightWindow.startHour = randomFloat(startHourRange)
        lightWindow.endHour = randomFloat(endHourRange)

        val wShadow7 = LightWindow(lightWindow, "w7")
        lightWindow.add(wShadow7)

        val door = Door(lightWindow)
        door.openSound = "door_open-02"
        door.closeSound = "door_close-02"
        // The door position is scaled by vectorScale: with a scale of 2 it lands at (360, 2314),
        // because 1160 - 3 = 1157 and 1157 * 2 = 2314.
        val x = 180 * vectorScale
        val y = vectorScale * (1160 - 3)
        door.setLocation(PixiPoint(x, y))
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)
        lightWindow.add(door)
        this.door = door

        val lightWindow2 = LightSettings(this, 2)
        lightWindow2.startHour = randomFloat(startHourRange)
        lightWindow2.endHour = randomFloat(endHourRange)

        lightWindow2.add(LightWindow(lightWindow2, "w8"))
        lightWindow2.add(LightWindow(lightWindow2, "w9"))
        lightWindow2.add(LightWindow(lightWindow2, "w10"))
    }

    companion object {
        /**
         * These bounds are shared by every ApartmentHouse and passed to randomFloat: 8.5 to 9.1
         * for the start hour and 19 to 19.5 for the end hour.
         */
        private val startHourRange = RandomTimer(8.5f, 9.1f)
        private val endHourRange = RandomTimer(19f, 19.5f)
    }
}
