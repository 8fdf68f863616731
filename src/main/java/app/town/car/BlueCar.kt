package app.town.car

import app.street.WelriVex

/** A blue car in one of two bodies: variant 0 or 1 shows the part of its number. */
class BlueCar(welriVex: WelriVex) : Car(welriVex, "BlueCarSymbol") {
    @JvmField
    var variant = 0

    init {
        setLength(167f)
        setWheelRadius(13f)
    }

    override fun initSymbol() {
        // Exactly one of variant0 and variant1 shows. Any other variant hides both.
        for (i in 0..1) container.getChildByName("variant$i").setVisible(variant == i)
    }
}
