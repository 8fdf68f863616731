/*
 * Keeps a scene actor bound to its landscape view. The projector is taken from the view at
 * construction. While the actor is on stage, it follows the context's play switch and the engine
 * ticker. Play is on only when the context plays and the actor is not in play-simulation mode, and
 * it is recomputed when either of those changes. Stage removal stops play, detaches the listener
 * and clears the ticker before the base class runs its own removal.
 */
package yo.lib.mp.gl.landscape.actor

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.weather.MomentWeather

open class LandscapeActor(
    var landscapeView: LandscapeView,
    container: DisplayObject
) : Actor(container) {
    /** An actor at the depth. */
    constructor(landscapeView: LandscapeView, container: DisplayObject, worldZ: Float) : this(landscapeView, container) {
        this.worldZ = worldZ
    }

    val context: LandscapeContext
        get() = landscapeView.getContext()

    open val weather: MomentWeather
        get() = context.getWeather()

    /** How far it is, for its tint by the light and air; NaN: from its depth through the view's camera. */
    var distance = Float.NaN

    /** The container the actor's art is built into. */
    fun getContainer(): DisplayObjectContainer = content as DisplayObjectContainer

    val landscapeVectorScale: Float
        get() = landscapeView.getVectorScale()

    override var isPlaySimulation: Boolean
        get() = super.isPlaySimulation
        set(value) {
            // The base value is stored first so that updatePlayState reads the new flag; setting
            // it to true while the context plays turns play off at once.
            super.isPlaySimulation = value
            updatePlayState()
        }

    private val onStagePlayChange: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // A notification that arrives after disposal is ignored, so a disposed actor's play
            // state is never touched.
            if (this@LandscapeActor.isDisposed()) return
            handleStagePlayChange()
        }
    }

    init {
        // The projector is null when the view has none.
        setProjector(if (landscapeView.hasProjector()) landscapeView.getProjector() else null)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updatePlayState()
        // Each listener added here is matched by the removal in doStageRemoved.
        context.getOnPlayChange().addListener(onStagePlayChange)
        setTicker(context.engine.ticker)
    }

    override fun doStageRemoved() {
        // Play is forced off before the listener is detached, so a later context change cannot
        // restart it.
        play = false
        landscapeView.getContext().getOnPlayChange().removeListener(onStagePlayChange)
        setTicker(null)
        super.doStageRemoved()
    }

    private fun handleStagePlayChange() {
        updatePlayState()
    }

    private fun updatePlayState() {
        // If the context plays and isPlaySimulation is false, play is true; with isPlaySimulation
        // true, play is false whatever the context does.
        play = context.isPlay() && !isPlaySimulation
    }
}
