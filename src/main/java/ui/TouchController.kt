package ui

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorBase
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage

/**
 * Hears the stage's taps (the "click" the stage makes of a press released with no move between, at
 * stage coordinates) that hit an interactive node's hit rectangle, and tells its callback; a tap it
 * handles is consumed. An actor's taps are its own (onTap). A tap is for the topmost thing hit alone:
 * the node takes none where an actor or another interactive node drawn over it is hit.
 */
class TouchController {
    fun interface Callback {
        fun onTouch(event: InteractionEvent)
    }

    private var target: DisplayObject? = null
    private var callback: Callback? = null
    private var stage: Stage? = null

    private val stageListener = EventListener<Event> { event ->
        val target = target ?: return@EventListener
        // A tap already consumed, or one that hit something drawn above, is left alone. Consuming
        // it here keeps anything below from taking it too.
        if (event is InteractionEvent && event.type == "click" && !event.consumed && target.isInteractive && ActorBase.isHitOn(target, null, event) && !ActorBase.isHitAbove(target, event)) {
            event.consumed = true
            callback?.onTouch(event)
        }
    }

    private val actorTapListener = EventListener<InteractionEvent> { event -> callback?.onTouch(event) }

    fun attach(target: DisplayObject, callback: Callback) {
        this.target = target
        this.callback = callback
        // Actors get their taps through onTap and never from the stage listener, so no stage is
        // kept for them.
        if (target is ActorBase) return target.onTap.add(actorTapListener)
        // A target not yet on a stage listens to the current one. It stays on that stage even if
        // the target later joins another.
        val stage = target.stage ?: Stage.current()
        this.stage = stage
        stage?.eventDispatcher()?.add(stageListener)
    }

    /**
     * Clears every reference, so a second call removes nothing more.
     */
    fun dispose() {
        (target as? ActorBase)?.onTap?.remove(actorTapListener)
        stage?.eventDispatcher()?.remove(stageListener)
        stage = null
        target = null
        callback = null
    }
}
