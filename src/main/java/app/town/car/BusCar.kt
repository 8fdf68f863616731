package app.town.car

import app.street.WelriVex
import rs.lib.mp.pixi.DisplayObjectContainer
import kotlin.math.max
import kotlin.math.min

/**
 * Long bus with slower acceleration and its own speed range.
 */
class BusCar(welriVex: WelriVex) : Car(welriVex, "BusSymbol") {
    private var simplified = false
    private var police = false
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

    /** A police bus keeps its alternate livery (the "2" parts). */
    fun setPolice(police: Boolean) {
        this.police = police
    }

    /**
     * Unless simplified, hides the alternate body, back overlay, roof and cabin parts; this
     * expects those named children to exist.
     */
    override fun initSymbol() {
        if (simplified) return
        if (police) return // a police bus keeps them
        val body = container.getChildByName("body") as DisplayObjectContainer
        body.getChildByName("body2").setVisible(false)
        body.getChildByName("backOverlay2").setVisible(false)
        body.getChildByName("roof2").setVisible(false)
        val cabin = container.getChildByName("cabin") as DisplayObjectContainer
        cabin.getChildByName("cabin2").setVisible(false)
    }

    private var doorsOpen = false
    /** How far its doors are open: 0 shut to 1 open. */
    private var doorsOpening = 0f

    /** Opens or shuts its doors: the "doors" part folds away (or back) over a second of its ticks. */
    fun setDoorsOpen(open: Boolean) {
        doorsOpen = open
    }

    override fun tick(dt: Long) {
        super.tick(dt)
        val target = if (doorsOpen) 1f else 0f
        if (doorsOpening == target) return
        doorsOpening = if (doorsOpen) min(1f, doorsOpening + dt / 1000f) else max(0f, doorsOpening - dt / 1000f)
        container.getChildByNameOrNull("doors")?.scaleX = 1f - doorsOpening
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
