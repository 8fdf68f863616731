package interaction

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Stage

/**
 * Hands the stage's clicks to the listeners of the display objects they hit: the topmost added
 * object that is visible, interactive and under the click gets it, and the click is consumed.
 */
class InteractionManager {
    abstract class Listener {
        abstract fun onClick(e: InteractionEvent)
    }

    /**
     * Insertion order is the stacking order for clicks. Re-adding an object keeps its first place
     * but takes the new listener.
     */
    private val targets = LinkedHashMap<DisplayObject, Listener>()

    private var stage: Stage? = null

    private val stageListener = EventListener<Event> { event ->
        if (event is InteractionEvent && event.type == "click" && !event.consumed) {
            handleClick(event)
        }
    }

    /** The display object must be on stage: its stage's clicks come here from now on. */
    fun add(dob: DisplayObject, listener: Listener) {
        targets[dob] = listener
        // Only the stage of the first object added is listened to; objects added later must be on
        // that same stage.
        if (stage == null) {
            stage = dob.requireStage()
            stage!!.eventDispatcher().add(stageListener)
        }
    }

    private fun handleClick(e: InteractionEvent) {
        // Walks from the last added, so the most recently added hit wins.
        for ((dob, listener) in targets.entries.reversed()) {
            if (dob.isDisposed || !dob.isVisible || !dob.isInteractive || !hits(dob, e.x, e.y)) continue
            // The click is consumed before the listener runs, so stage listeners that check
            // consumed skip it, this manager's own included.
            e.consumed = true
            listener.onClick(e)
            return
        }
    }

    private fun hits(dob: DisplayObject, x: Float, y: Float): Boolean {
        val topLeft = dob.localToGlobal(PixiPoint(0f, 0f))
        // width and height are scaled sizes. Dividing by the scale gives the local far corner for
        // localToGlobal to map.
        val bottomRight = dob.localToGlobal(PixiPoint(dob.width / dob.scaleX, dob.height / dob.scaleY))
        return x >= topLeft.x && x < bottomRight.x && y >= topLeft.y && y < bottomRight.y
    }

    /**
     * After dispose, the next add listens to a stage again.
     */
    fun dispose() {
        stage?.eventDispatcher()?.remove(stageListener)
        stage = null
        targets.clear()
    }
}
