package app.town.car

import app.street.WelriVex
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * Long bus with slower acceleration and its own speed range.
 */
class BusCar(welriVex: WelriVex) : Car(welriVex, "BusSymbol") {
    private var simplified = false
    init {
        setLength(380f)
        setWheelRadius(23.2f)
        setAccelerations(0.1f, 0.1f)

        setSmokePoint(189f, -32f)
        setSpeedRange(35f, 25f)
        hootSounds = arrayOf("honk-bus")
    }

    fun setSimplified(simplified: Boolean) {
        this.simplified = simplified
    }

    /**
     * Unless simplified, hides the alternate body, back overlay, roof and cabin parts; this
     * expects those named children to exist.
     */
    override fun initSymbol() {
        if (simplified) return
        val body = container.getChildByName("body") as DisplayObjectContainer
        body.getChildByName("body2").setVisible(false)
        body.getChildByName("backOverlay2").setVisible(false)
        body.getChildByName("roof2").setVisible(false)
        val cabin = container.getChildByName("cabin") as DisplayObjectContainer
        cabin.getChildByName("cabin2").setVisible(false)
    }

    override fun doHoot() {
        // While stopped (state 1) the bus plays applause, otherwise an ouch, both at volume 10.
        val applause = getState() == 1
        if (applause) {
            playSoundAtVolume("bus_applause", 10f)
        } else {
            playSoundAtVolume("bus_ouch", 10f)
        }
    }
}
