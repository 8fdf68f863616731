/*
 * Small car that is either a plain car with a random body colour or, when setPolice(true) is
 * called before initSymbol, a police car. A police car has a fixed colour, a beacon light, and a
 * visible flasher, stripe and logo. Police hoots play a radio sound while stopped and a siren
 * otherwise; plain cars use Car's hoot. The logo is re-mirrored whenever the direction changes.
 */
package app.town.car

import beacon.BeaconLight
import app.street.WelriVex
import util.RandomUtils
import rs.lib.mp.pixi.Sprite

class PoliceCar(welriVex: WelriVex): Car(welriVex, "Fiat500Symbol") {
    private var police = false


    init {
        setLength(130f)
        setSmokePoint(63f,-25f)    }

    override fun doRemoved() {
        val beaconLight = beaconLight
        if (beaconLight != null && !beaconLight.isDisposed()) {
            beaconLight.dispose()
            this.beaconLight = null
        }
        super.doRemoved()
    }

    override fun initSymbol() {
        if (bodyColor == -1) {
            // A colour of -1 means none was set, so a colour assigned beforehand is kept.
            bodyColor = if (police) 0x294A82 else RandomUtils.pick(CarColors.bodyColors)
        }
        hootSounds = CarSounds.DEFAULT_HOOT
        updatePoliceLogo()
        val assets = welriVex.actorsSpriteTree
        val s = landscapeVectorScale * 0.85f
        // The beacon light is built only for police cars, on every initSymbol call.
        if (police) {
            val mc = BeaconLight(assets.buildSymbol("BeaconLight_Lamp") as Sprite, assets.buildSymbol("BeaconLight_Ray") as Sprite)
            beaconLight = mc
            container.addChild(mc)
            mc.name = "beaconLight_mc"
            mc.setLampScale(s)
            mc.setRayLength(150 * s)
            mc.setRayAngle(20f)
            mc.setX(-5 * s)
            mc.setY(-65 * s)
        }
    }

    override fun doHoot() {
        if (!police) {
            super.doHoot()
            return
        }
        val radio = getState() == 1
        if (radio) {
            playSound("police_radio")
        } else {
            playSound("police_siren")
        }
    }

    override fun getDirection(): Int {
        return super.getDirection()
    }

    override fun setDirection(value: Int) {
        // A direction that is unchanged skips the logo update.
        if (getDirection()== value) return
        super.setDirection(value)
        if (police) updatePoliceLogo()
    }

    override fun updateColors() {
        super.updateColors()
        val flasher = container.getChildByNameOrNull("flasher")
        if (flasher != null) {
            // Every colour update syncs the visibility of the flasher, stripe and logo with the
            // police flag and applies flasherTransform to them.
            flasher.setVisible(police)
            flasher.setColorTransform(flasherTransform)
        }
        val stripe = container.getChildByNameOrNull("policeStripe")
        if (stripe != null) {
            stripe.setVisible(police)
            stripe.setColorTransform(flasherTransform)
        }
        val logo = container.getChildByNameOrNull("policeLogo")
        if (logo != null) {
            logo.setVisible(police)
            logo.setColorTransform(flasherTransform)
        }

    }

    fun setPolice(police: Boolean) {
        this.police = police
    }

    private fun updatePoliceLogo() {
        val logo = container.getChildByName("policeLogo")
        logo.setVisible(police)
        if (! police) return
        // The logo's scaleX is 1 in direction 2 and -1 otherwise, so it mirrors with the car.
        logo.setScaleX(if(getDirection() == 2) 1f else -1f)
    }

}
