/*
 * On attach a plane lands at once. Each landing's finish callback disposes the plane and starts a
 * one-shot timer, whose tick lands the next plane. Play changes go to the running landing or,
 * between landings, to the timer.
 */
package runway

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.time.Timer
import yo.lib.mp.gl.landscape.core.Creature

/**
 * Planes land on the runway one after another: each flies in from the left, lands
 * (LandingPlaneCar) and taxis out of view on the right; the next comes a while later.
 */
class PlanePart : Creature("planes") {
    lateinit var actor: Actor
        private set
    var script: LandingPlaneCar? = null
        private set
    /**
     * Fires once per start, so the callback resets it to count from zero again.
     */
    private val timer = Timer(NEXT_PLANE_DELAY_MS, 1)
    private val timerListener = rs.lib.mp.event.EventListener<rs.lib.mp.event.Event> { land() }

    override fun doAttach() {
        timer.onTick.add(timerListener)
        land()
    }

    override fun doDetach() {
        timer.onTick.remove(timerListener)
        timer.stop()
        script?.dispose()
        script = null
    }

    override fun doPlay(play: Boolean) {
        script?.setPlay(play)
        // Between landings, pausing stops the timer, and resuming waits the full delay again.
        if (script == null) timer.setRunning(play)
    }

    private fun land() {
        val s = vectorScale
        // Without a "Plane" display object the method returns before anything changes, and actor
        // keeps its earlier value.
        val dob = buildDobForKeyOrNull("Plane") ?: return
        val plane = Actor(dob)
        plane.name = "plane"
        actor = plane
        container.addChild(plane)
        // With s = 2 the ground is at 840 and the plane starts at 600.
        plane.worldY = GROUND_Y * s - 120f * s
        plane.vx = 250f * s
        plane.vy = 50f * s
        val landing = LandingPlaneCar(this)
        landing.groundY = GROUND_Y * s
        landing.minX = 100f * s
        landing.maxX = view.getWidth() + 300f * s
        landing.onFinishCallback = ScriptBaseCallback(plane)
        landing.setPlay(isPlay)
        script = landing
        landing.start()
    }

    private inner class ScriptBaseCallback(private val plane: Actor) : script.ScriptBase.FinishCallback {
        override fun onFinish(script: script.ScriptBase) {
            plane.dispose()
            // Cleared only while it is still this landing, so a newer script is not dropped.
            if (this@PlanePart.script === script) this@PlanePart.script = null
            // A cancelled landing, or one that finishes after detach, does not start the wait for
            // the next plane.
            if (!script.isCancelled && isAttached) {
                timer.reset()
                timer.start()
            }
        }
    }

    companion object {
        /** The runway's height on screen, in vector units. */
        const val GROUND_Y = 420f
        const val NEXT_PLANE_DELAY_MS = 20_000L
    }
}
