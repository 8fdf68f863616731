/*
 * Runs one man's walk to a door as a child script and holds the door's isActive flag while the
 * walk runs.
 */
package app.street

import core.Logger
import script.ScriptBase
import welrivex.man.Man
import welrivex.man.ManWalkScript

class DoorScript(private val location: DoorLocation, man: Man) : ScriptBase() {
    @JvmField
    var walk: ManWalkScript = ManWalkScript(man, location)
    private val onWalkFinish = object : ScriptBase.FinishCallback {
        override fun onFinish(s: ScriptBase) {
            val script = this@DoorScript
            // A walk end that arrives after this script has finished or been cancelled is ignored.
            if (!script.isRunning) {
                return
            }
            // Only a completed walk clears isActive; a walk that ends incomplete leaves the door
            // marked active.
            if (s.isComplete()) {
                location.isActive = false
            }
            script.finish()
        }
    }

    override fun cancel() {
        // The script ends cancelled first, so the walk's end that follows is ignored.
        super.cancel()
        if (started) {
            if (walk.isRunning) {
                walk.stop()
            }
        }
    }

    override fun doStart() {
        // A busy door is only logged; the walk still starts.
        if (location.isActive && walk.man.getDirection() == 3) {
            Logger.log("DoorScript.doStart(), the door is busy")
        }
        location.isActive = true
        runChild(walk, onWalkFinish)
    }
}
