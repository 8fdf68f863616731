package rs.lib.mp.gl.actor

import script.ScriptBase

/**
 * A script that drives one actor.
 */
open class ActorScript(@JvmField val actor: ActorBase) : ScriptBase()
