package app.town.car

import app.street.WelriVex

/** A big car; scales[SCALE_INDEX] sizes it, taken when it joins the street. */
class BigCar(welriVex: WelriVex) : Car(welriVex, "BigCarSymbol") {
    @JvmField
    val scales = floatArrayOf(1f)

    init {
        setLength(LENGTH)
    }

    override fun initSymbol() {
        // Multiplies the current scale. Length is reset from LENGTH, so a scale of 1.5 gives 360
        // before the base and landscape factors.
        val scale = scales[SCALE_INDEX]
        setScale(getScale() * scale)
        setLength(LENGTH * scale)
    }

    companion object {
        const val SCALE_INDEX = 0
        private const val LENGTH = 240f
    }
}
