package app.town.car

import app.street.WelriVex
import util.RandomUtils

class KopeikaSymbol(welriVex: WelriVex): Car(welriVex,"KopeikaSymbol") {
    init {
        setSize(155f)
        setHeight(12.0f)
        setOffset(78f,-30f)
        this.bodyColor = RandomUtils.pick(CarColors.bodyColors)
        shadowType = ShadowType.CAR
    }
}
