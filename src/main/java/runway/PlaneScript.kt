package runway

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import script.ScriptBase

/**
 * A script that flies the plane of a PlanePart: while it runs and plays it is ticked by the stage's
 * ticker; lastTickTime is the clock time of its last step.
 */
open class PlaneScript(val plane: PlanePart) : ScriptBase() {
    var lastTickTime = 0L
    /**
     * The listener stays added while the ticker ticks, so a script that has ended or is paused
     * ignores the ticks.
     */
    private val tickListener = EventListener<Event> { if (isRunning && isPlay) doTick(it) }

    fun getActor(): Actor = plane.actor

    fun isPlaying(): Boolean = isPlay

    override fun start() {
        plane.context.stage.ticker.onTick.add(tickListener)
        super.start()
    }

    /**
     * doFinish runs on finish and cancel alike, so the listener is removed either way.
     */
    override fun doFinish() {
        plane.context.stage.ticker.onTick.remove(tickListener)
    }

    open fun doTick(e: Event) {
    }

    override fun dispose() {
        super.dispose()
        // The script has already ended when doDispose runs.
        doDispose()
    }

    open fun doDispose() {
    }
}
