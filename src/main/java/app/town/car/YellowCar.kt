package app.town.car

import app.street.WelriVex

/** A yellow car: variant 1 and 2 show their own parts, 0 the closed body. */
class YellowCar(welriVex: WelriVex) : Car(welriVex, "YellowCarSymbol") {
    @JvmField
    var variant = 0

    init {
        setLength(155f)
    }

    override fun initSymbol() {
        // Exactly one of variant0 to variant2 shows. A value outside 0..2 hides all three.
        for (i in 0..2) container.getChildByName("variant$i").setVisible(variant == i)
    }
}
