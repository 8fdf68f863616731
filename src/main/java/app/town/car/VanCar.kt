package app.town.car

import app.street.WelriVex

/** A van; its variant shows an extra part. */
class VanCar(welriVex: WelriVex) : Car(welriVex, "VanSymbol") {
    @JvmField
    var variant = false

    /** A simplified van shows no variant part. */
    var simplified: Boolean
        get() = !variant
        set(value) {
            // simplified has no state of its own: it is always the inverse of variant.
            variant = !value
        }

    init {
        setLength(190f)
        setAccelerations(0.2f, 0.45f)
    }

    override fun initSymbol() {
        container.getChildByName("variant").setVisible(variant)
    }
}
