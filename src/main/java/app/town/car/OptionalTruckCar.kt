package app.town.car

import app.street.WelriVex

/** A truck whose load is optional: a simplified one drives without it. */
class OptionalTruckCar(welriVex: WelriVex) : TruckCar(welriVex) {
    @JvmField
    var simplified = false

    override fun initSymbol() {
        // The load shows unless the truck is simplified.
        container.getChildByName("load").setVisible(!simplified)
    }
}
