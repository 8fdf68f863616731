package welrivex.man

import app.street.DoorSpawner
import app.street.RoadLocation

/**
 * A man passing a house's door. Mode 3: he walks from where he is to the door and goes in by it,
 * and leaves the street. Mode 4: he comes out by the door and walks in depth to targetX (a depth,
 * despite its name), then stands there; the door is open while he passes it.
 */
class ManDoorScript(man: Man, private val location: DoorSpawner) : ManScriptBase(man) {
    /**
     * Out unless setMode says otherwise; any value other than 3 takes the out path.
     */
    private var mode = MODE_OUT
    /** The depth a man coming out walks to. */
    @JvmField
    var targetX = Float.NaN
    private val walker = ManWalker(man)

    fun setMode(value: Int) {
        mode = value
    }

    override fun doStart() {
        walker.zFixed = true
        if (mode == MODE_IN) {
            // Going in, he walks to the door's own point.
            walker.setTargetZ(location.positionZ)
            walker.setTargetX(location.positionX)
        } else {
            // He stands in the doorway, at the door's point, and the door opens for him.
            val doorway = RoadLocation()
            doorway.positionX = location.positionX
            doorway.positionZ = location.positionZ
            man.enterLocation(doorway)
            // The door opens here and closes when his walk ends or this script is cancelled.
            location.isActive = true
            walker.setTargetZ(targetX)
        }
        // A cancelled walk does nothing more here; doFinish frees the door.
        walker.onFinished.add { event ->
            if (!event.script.cancelled) onWalkFinish()
        }
        runSubScript(walker)
    }

    private fun onWalkFinish() {
        if (mode == MODE_IN) {
            // The door takes him and closes before this script finishes.
            location.onManEnter(man)
            location.isActive = false
            finish()
            // Gone in by the door, he leaves the street.
            man.exited()
            return
        }
        location.isActive = false
        finish()
    }

    override fun doFinish() {
        super.doFinish()
        // Stopped on his way, he leaves the door free.
        if (cancelled) location.isActive = false
    }

    companion object {
        const val MODE_IN = 3
        const val MODE_OUT = 4
    }
}
