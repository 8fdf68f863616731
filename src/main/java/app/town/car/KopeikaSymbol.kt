/*
 * Sets up a car with fixed length, wheel and smoke geometry, a random body color from CarColors
 * and a car shadow.
 */
package app.town.car

import app.street.WelriVex
import util.RandomUtils

class KopeikaSymbol(welriVex: WelriVex): Car(welriVex,"KopeikaSymbol") {
    init {
        setLength(155f)
        setWheelRadius(12.0f)
        setSmokePoint(78f,-30f)
        this.bodyColor = RandomUtils.pick(CarColors.bodyColors)
        shadowType = ShadowType.CAR
    }
}
