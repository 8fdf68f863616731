/*
 * A sport car with a random sport body color. initSymbol must run before updateColors, which tints
 * both the sport and coupe layers with the same body-color transform whether or not they are
 * visible.
 */
package app.town.car

import app.street.WelriVex
import color.ColorUtils
import util.RandomUtils
import rs.lib.mp.pixi.DisplayObject

class MustangSymbol(welriVex: WelriVex) : Car(welriVex, "MustangSymbol") {

    private lateinit var sportDob: DisplayObject
    private lateinit var coupeDob: DisplayObject
    /**
     * A value of 0 shows the sport layer and 1 shows the coupe; any other value hides both.
     */
    @JvmField
    var myBodyType = 1

    init {
        setLength(167.0f)
        setSmokePoint(81f, -25f)
        setWheelRadius(13f)
        bodyColor = RandomUtils.pick(CarColors.getSportColors())
        gearSounds = arrayOf<String>("sport_revv-01", "sport_revv-02")
        hootSounds = arrayOf<String>("honk-chrysler")
    }

    override fun initSymbol() {
        // These lookups fill the lateinit fields that updateColors reads, so initSymbol must run
        // first.
        this.sportDob = getContainer().getChildByName("sport")
        this.coupeDob = getContainer().getChildByName("coupe")
        sportDob.setVisible(myBodyType == 0)
        coupeDob.setVisible(myBodyType == 1)
    }


    override fun updateColors() {
        super.updateColors()

        ColorUtils.tint(tempTransform, bodyColor)
        ColorUtils.multiply(tempTransform, ambientTransform)
        sportDob.setColorTransform(tempTransform.copyOf())
        sportDob.applyColorTransform()
        coupeDob.setColorTransform(tempTransform.copyOf())
        coupeDob.applyColorTransform()


    }

    companion object {

    }
}
