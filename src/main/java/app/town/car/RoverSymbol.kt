/*
 * A car that picks its body color by scaling Random.nextDouble() by the size of colors and
 * truncating the result to an index.
 */
package app.town.car

import app.street.WelriVex
import random.Random

class RoverSymbol(welriVex: WelriVex) : Car(welriVex, "RoverSymbol") {

    init {
        setLength(166.0f)
        setWheelRadius(14.8f)
        setSmokePoint(77f, -33f)
        bodyColor = colors[(colors.size * Random.nextDouble()).toInt()]
        hootSounds = arrayOf<String>("honk-rover")
    }

    companion object {
        private val colors = intArrayOf(
            0x222222,
            0x215421
        )
    }
}
