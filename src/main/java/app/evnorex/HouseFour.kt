/*
 * Builds a building with an entrance, three static windows and one night window. A room of w5 and
 * w6 comes next, with a PeopleComponent on the window returned for w6, followed by two more room
 * windows. A third light group holds w9 to w11 and the door, and its hours are drawn from the
 * companion ranges each time buildLights runs.
 */
package app.evnorex

import app.people.PeopleComponent
import house.Building
import house.Door
import house.HouseEntrance
import light.LightSettings
import light.LightWindow
import random.randomFloat
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer

class HouseFour(name: String, rotation: Float) : Building(name, rotation) {
    lateinit var door: Door

    init {
        HouseEntrance.add(this, 71f, 14f, 225f)
    }

    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addStaticWindow("w1")
        windowFactory.addStaticWindow("w2")
        windowFactory.addStaticWindow("w3")
        windowFactory.addNightWindow("w4")
        val lw1 = windowFactory.createRoom()
        windowFactory.addWindow(lw1, "w5")
        val lw2 = windowFactory.addWindow(lw1, "w6")
        // Only the window returned for w6 is passed here, and the new component is not stored in
        // this class.
        PeopleComponent(lw2)
        windowFactory.addRoomWindow("w7")
        windowFactory.addRoomWindow("w8")

        val lightWindow3 = LightSettings(this, 2)
        lightWindow3.startHour = randomFloat(startHourRange)
        lightWindow3.endHour = randomFloat(endHourRange)

        lightWindow3.add(LightWindow(lightWindow3, "w9"))
        lightWindow3.add(LightWindow(lightWindow3, "w10"))
        lightWindow3.add(LightWindow(lightWindow3, "w11"))

        val door = Door(lightWindow3)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-01"
        val x = 813 * vectorScale
        // With vectorScale 2 the door sits at (1626, 2294).
        val y = vectorScale * (1160 - 13)
        door.setLocation(PixiPoint(x, y))
        door.motion().setSpeed(120f)
        door.motion().setDirection(2)

        lightWindow3.add(door)

        this.door = door
    }

    companion object {
        private val startHourRange = RandomTimer(10.5f, 11f)
        /**
         * The end bounds run past 24, so the drawn end hour lies between 23 and 25.
         */
        private val endHourRange = RandomTimer(23.0f, 25.0f)
    }
}
