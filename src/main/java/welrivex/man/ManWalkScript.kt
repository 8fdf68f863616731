package welrivex.man

import app.street.DoorLocation
import script.ScriptBase

/**
 * Walks a man between a door and the street: in depth to targetZ (into the door when he faces
 * it), then hands him to the door (entering, and he leaves the street) or leaves him on the street.
 * The passage lasts at least while the door swings open (a quarter turn at its speed), so the door
 * stays open while he passes.
 */
class ManWalkScript(@JvmField val man: Man, private val door: DoorLocation) : ScriptBase() {
    @JvmField
    var targetZ = Float.NaN
    private val walker = ManWalker(man)
    private var entering = false
    private var walked = false
    /**
     * Counted from the start, so a long walk may already cover the door's swing.
     */
    private var elapsed = 0L

    override fun doStart() {
        // He faces the door (3) as the walk starts when he goes in; the walker turns him by depth.
        entering = man.direction == 3
        walker.setTargetZ(targetZ)
        walker.zFixed = true
        walker.onFinished.add { event ->
            if (!event.script.cancelled) {
                walked = true
                pass()
            }
        }
        runSubScript(walker)
    }

    override fun doTick(deltaMs: Long) {
        elapsed += deltaMs
        // After the walk, tried again on each tick until the swing time has passed.
        if (walked) pass()
    }

    private fun pass() {
        // A quarter turn (90) over the door's speed, in ms: speed 45 gives 2000 ms. A call after
        // finishing does nothing.
        if (!isRunning || elapsed < 90f / door.door.motion().speed * 1000f) return
        // Handed to the door before finishing; he exits after.
        if (entering) door.onManEnter(man)
        finish()
        // Gone in by the door, he leaves the street.
        if (entering) man.exited()
    }
}
