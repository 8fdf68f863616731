package app.town.car

import app.street.WelriVex

/** A white car; its variant shows an extra part. */
class WhiteCar(welriVex: WelriVex) : Car(welriVex, "WhiteCarSymbol") {
    @JvmField
    var variant = false

    init {
        setLength(170f)
    }

    override fun initSymbol() {
        // The "variant" part shows only while variant is true.
        container.getChildByName("variant").setVisible(variant)
    }
}
