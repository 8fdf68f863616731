/*
 * Gives a heavy motorbike its body length and its speed range.
 */
package welrivex.vehicle

import app.street.WelriVex

/** A heavy motorbike. */
class HarleyBehavior(welriVex: WelriVex) : VehicleBehavior(welriVex, "HarleySymbol") {
    init {
        setLength(80f)
        setSpeedRange(40f, 30f)
    }
}
