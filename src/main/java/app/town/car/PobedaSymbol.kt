/*
 * A vintage car with a fixed length, smoke point and horn, and a random vintage body color.
 */
package app.town.car

import app.street.WelriVex
import util.RandomUtils

class PobedaSymbol(welriVex: WelriVex) : Car(welriVex, "PobedaSymbol") {

    init {
        setLength(180.0f)
        setSmokePoint(82f, -28f)
        bodyColor = RandomUtils.pick(CarColors.getVintageColors())
        hootSounds = arrayOf<String>("honk-chrysler")
    }

}
