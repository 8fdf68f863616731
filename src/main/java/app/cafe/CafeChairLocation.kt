/*
 * A chair spot on a street that men walk to and sit at. Men arriving are given the entrance script
 * in mode 3 (sit down), and scripts made for leaving use mode 4 (get up). On entering, the man is
 * snapped to the chair and starts drinking.
 */
package app.cafe

import core.Logger
import welrivex.man.Man
import script.ScriptBase
import app.street.Street
import app.street.WalkerBase

class CafeChairLocation : WalkerBase {
    var cafe: CafeController? = null
    var occupant: Man? = null
    var screenX: Float
    var screenY: Float

    var table: CafeTable? = null

    constructor(id: String, street: Street, x: Float, z: Float, screenX: Float, screenY: Float, direction: Int) {
        this.locationId = id
        this.road = street
        this.positionX = x
        this.positionZ = z
        this.screenX = screenX
        this.screenY = screenY
        this.direction = direction
    }
    override fun createManBehavior(man: Man): ScriptBase {
        return ManCafeEntranceScript(man, this, 3)
    }

    override fun createScript(man: Man, facingTowardsTime: Float): ScriptBase {
        return ManCafeEntranceScript(man, this, 4)
    }

    /**
     * Entering a chair that is already active only logs a warning. The man is still placed here
     * and active stays true.
     */
    override fun onManEnter(man: Man) {
        if (this.active) {
            Logger.warn("CafeChairLocation.add(), chair is busy, id=" + this.locationId)
        }
        man.setDirection(this.direction)
        man.setWorldZ(this.positionZ)
        man.setScreenX(this.screenX)
        man.setScreenY(this.screenY)
        man.runScript(ManCafeDrinkScript(man, this))
        this.active = true
        // These three flags keep the seated man under script control and out of walking until the
        // get-up script restores them.
        man.setScriptControlled(true)
        man.setSitLocked(true)
        man.setWalkable(false)
    }
}
