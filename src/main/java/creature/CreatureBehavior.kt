/*
 * An ActorScript that keeps a reference to its Creature for its subclasses.
 */
package creature

import rs.lib.mp.gl.actor.ActorScript

open class CreatureBehavior(creature: Creature) : ActorScript(creature) {
    @JvmField
    var creature: Creature

    init {
        this.creature = creature
    }
}
