package app.town.car

import app.street.WelriVex

/** A city bus: long, slow to speed up, with the bus horn. */
class CityBus(welriVex: WelriVex) : Car(welriVex, "CityBusSymbol") {
    init {
        setLength(360f)
        setAccelerations(0.1f, 0.3f)
        // Maximum comes first: 35 km/h at most, 25 at least.
        setSpeedRange(35f, 25f)
        hootSounds = arrayOf("honk-bus")
    }
}
