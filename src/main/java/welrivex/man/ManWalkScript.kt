package welrivex.man

import app.street.DoorLocation
import script.ScriptBase

/**
 * Walks a man between a door and the street: in depth to targetZ (into the door when he faces
 * it), then hands him to the door (entering) or leaves him on the street.
 */
class ManWalkScript(@JvmField val man: Man, private val door: DoorLocation) : ScriptBase() {
    @JvmField
    var targetZ = Float.NaN
    private val walker = ManWalker(man)

    override fun doStart() {
        walker.setTargetZ(targetZ)
        walker.zFixed = true
        walker.onFinished.add { event ->
            if (!event.script.cancelled) {
                if (man.direction == 3) door.onManEnter(man)
                finish()
            }
        }
        man.runScript(walker)
    }
}
