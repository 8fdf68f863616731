package welrivex.man

import street.creature.StreetCreatureContext

/** A child ("boy", "girl"): a man of a smaller build, whose bike is smaller too. */
open class SmallMan(creatureContext: StreetCreatureContext, kind: String) : Man(creatureContext, kind)
