package houseline

import parts.StaticLandscapePart

/** A row of houses across the landscape, drawn from the art symbol of its name, with what stands before it. */
class HouseLine(name: String) : StaticLandscapePart(name, 275f) {
    /**
     * Each slot looks up the child of this name in the line's container every time it is asked.
     */
    val church = HouseSlot(this, "church")
    val townHall = HouseSlot(this, "townHall")
    val house2 = HouseSlot(this, "house2")
}
