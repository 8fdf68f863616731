package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayObject

/** An actor; while its moves are simulated ahead of time, it does not play. */
open class Actor(content: DisplayObject) : ActorBase(content) {
    /**
     * Only a flag here: the play state and ticks of ActorBase do not read it.
     */
    open var isPlaySimulation: Boolean = false
}
