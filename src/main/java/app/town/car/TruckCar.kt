package app.town.car

import app.street.WelriVex

/**
 * Truck: a long car that speeds up slowly.
 */
open class TruckCar(welriVex: WelriVex) : Car(welriVex, "TruckSymbol") {
    init {
        setLength(300f)
        // 0.15 g to speed up and 0.4 g to brake. OptionalTruckCar inherits both.
        setAccelerations(0.15f, 0.4f)
    }
}
