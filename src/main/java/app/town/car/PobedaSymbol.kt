package app.town.car

import app.street.WelriVex
import random.RandomUtils

class PobedaSymbol(welriVex: WelriVex) : Car(welriVex, "PobedaSymbol") {

    init {
        setSpriteScale(180.0f)
        setShadowOffset(82f, -28f)
        // The color is picked once, at construction, from the vintage palette.
        myColor = RandomUtils.pickInt(CarColors.getVintageColors())
        mySoundMenu = arrayOf<String>("honk-chrysler")
    }

}
