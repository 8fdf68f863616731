package app.town.car

import app.street.WelriVex
import color.ColorUtils
import random.RandomUtils
import rs.lib.mp.pixi.DisplayObject

class MustangSymbol(welriVex: WelriVex) : Car(welriVex, "MustangSymbol") {

    private lateinit var sportDob: DisplayObject
    private lateinit var coupeDob: DisplayObject
    @JvmField
    var myBodyType = 1

    init {
        setSpriteScale(167.0f)
        setShadowOffset(81f, -25f)
        setWheelRadius(13f)
        myColor = RandomUtils.pickInt(CarColors.getSportColors())
        myGearSoundMenu = arrayOf<String>("sport_revv-01", "sport_revv-02")
        mySoundMenu = arrayOf<String>("honk-chrysler")
    }

    override fun updateBody() {
        // These lookups fill the lateinit fields that applyColors reads, so updateBody must run
        // first.
        this.sportDob = getContainer().getChildByName("sport")
        this.coupeDob = getContainer().getChildByName("coupe")
        // Body type 0 shows sport and 1 shows coupe. Any other value hides both.
        sportDob.setVisible(myBodyType == 0)
        coupeDob.setVisible(myBodyType == 1)
    }


    override fun applyColors() {
        super.applyColors()

        // Both bodies get the same tint even when hidden.
        ColorUtils.tintRgb(myColorTransform, myColor)
        ColorUtils.multiply(myColorTransform, myLightTransform)
        sportDob.setColorTransform(myColorTransform)
        sportDob.applyColorTransform()
        coupeDob.setColorTransform(myColorTransform)
        coupeDob.applyColorTransform()


    }

    companion object {

    }
}
