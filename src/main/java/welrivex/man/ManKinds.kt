package welrivex.man

import street.creature.StreetCreatureContext

/** A gentleman: a man of the "gentleman" kind, dressed by his variant. */
class GentlemanActor(creatureContext: StreetCreatureContext) : Man(creatureContext, "gentleman")

/** How a kind of man is shown: its name and whether its art faces the other way. */
class ManDescriptor(@JvmField val name: String) {
    /**
     * When set, WomanBehavior flips her art horizontally.
     */
    @JvmField
    var mirrored = false
}

/**
 * A woman's way: her art is mirrored where her descriptor says so, so she faces where she walks.
 */
class WomanBehavior(private val man: Man, @JvmField val descriptor: ManDescriptor) {
    init {
        if (descriptor.mirrored) {
            // Negating keeps the scale's size; a second WomanBehavior on the same man flips it
            // back.
            man.body.display.scaleX = -man.body.display.scaleX
        }
    }
}

/** The ways a man may be: a plain gentleman, or one of the new-year walkers (moroz, claus). */
object ManState {
    /**
     * Shared descriptors: setting mirrored on one changes it for every holder.
     */
    @JvmField
    val GENTLEMAN_STATE = ManDescriptor("gentleman")
    @JvmField
    val MOROZ_STATE = ManDescriptor("moroz")
    @JvmField
    val CLAUS_STATE = ManDescriptor("claus")
}

/** Marks the places that hand a man to a door spawner's handler when he leaves them. */
interface DoorSpawnerTarget

