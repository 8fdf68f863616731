/*
 * A red car with its own length and wheel radius.
 */
package app.town.car

import app.street.WelriVex

/** A red saloon. */
class RedCar(welriVex: WelriVex) : Car(welriVex, "RedCarSymbol") {
    init {
        setLength(160f)
        setWheelRadius(14f)
    }
}
