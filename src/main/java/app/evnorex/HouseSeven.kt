/*
 * Builds a small building with two room windows from the factory and one light group holding w3,
 * whose hours come from the companion ranges. It has no door.
 */
package app.evnorex

import house.Building
import light.LightSettings
import light.LightWindow
import random.randomFloat
import util.RandomTimer

class HouseSeven(name: String, rotation: Float) : Building(name, rotation) {
    override fun buildLights() {
        val windowFactory = lightController().windowFactory()
        windowFactory.addRoomWindow("w1")
        windowFactory.addRoomWindow("w2")
        val lightWindow = LightSettings(this, 2)
        lightWindow.startHour = randomFloat(startHourRange)
        lightWindow.endHour = randomFloat(endHourRange)

        lightWindow.add(LightWindow(lightWindow, "w3"))
    }

    companion object {
        private val startHourRange = RandomTimer(7f, 7f)
        /**
         * The end bounds of 1 to 1.5 lie below the fixed start of 7.
         */
        private val endHourRange = RandomTimer(1f, 1.5f)
    }
}
