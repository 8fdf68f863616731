package welrivex

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorEvent

/**
 * Event of type "state" carrying the new and previous actor state.
 */
class StateChangeEvent(actor: Actor, val newState: Int, private val oldState: Int) : ActorEvent("state", actor) {
    /** The new state, under the name the vehicles' listeners read. */
    fun getState(): Int = newState
}
