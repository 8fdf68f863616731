/*
 * A vintage car whose door state picks which body layers show: 1 shows colorLayer's open child, 2
 * shows colorLorry, and any other value shows the closed children of colorLayer and back.
 * initSymbol first hides all four layers, then shows one set. updateColors tints colorLorry with
 * bodyColor under ambient light, and only while it is visible.
 */
package app.town.car

import app.street.WelriVex
import color.ColorUtils
import util.RandomUtils
import rs.lib.mp.pixi.DisplayObjectContainer

class MorrisMinorSymbol(welriVex: WelriVex) : Car(welriVex, "MorrisMinorSymbol") {

    /**
     * It is read only in initSymbol, so it must be set before that call; the default 0 gives the
     * closed layers.
     */
    @JvmField
    var myDoorState = 0

    init {
        setLength(155.0f)
        setSmokePoint(71f, -29f)
        bodyColor = RandomUtils.pick(CarColors.getVintageColors())
        hootSounds = arrayOf<String>("honk-chrysler")
    }

    override fun initSymbol() {
        val colorLayerMc = getContainer().getChildByName("colorLayer") as DisplayObjectContainer
        colorLayerMc.getChildByName("open").setVisible(false)
        colorLayerMc.getChildByName("closed").setVisible(false)

        val backMc = getContainer().getChildByName("back") as DisplayObjectContainer
        backMc.getChildByName("closed").setVisible(false)

        getContainer().getChildByName("colorLorry").setVisible(false)

        if (myDoorState == 1) {
            colorLayerMc.getChildByName("open").setVisible(true)
        } else if (myDoorState == 2) {
            getContainer().getChildByName("colorLorry").setVisible(true)
        } else {
            colorLayerMc.getChildByName("closed").setVisible(true)
            backMc.getChildByName("closed").setVisible(true)
        }
    }

    override fun updateColors() {
        super.updateColors()
        getContainer().getChildByNameOrNull("colorLorry")?.let { child ->
            if (child.isVisible) {
                ColorUtils.setColor(tempTransform, bodyColor)
                ColorUtils.multiply(tempTransform, ambientTransform)
                child.setColorTransform(tempTransform.copyOf())
            }
        }

    }


    companion object {
    }
}
