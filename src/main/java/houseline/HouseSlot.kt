package houseline

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiPoint
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A house of a house line and its doors, as the line's art draws them: the house is the child of
 * its name in the line's container, its doors are the house's children "door1" and "door2".
 */
class HouseSlot(private val line: LandscapePart, private val houseName: String) {
    /** The front door. */
    val primary = DoorPoint(this, "door1")
    private val secondary = DoorPoint(this, "door2")

    /** The second door. */
    fun getSecondary(): DoorPoint = secondary

    /** Where the front door is, in the coordinates of the line's parent. */
    fun toVector(): PixiPoint = primary.toVector()

    /** Where the second door is, in the coordinates of the line's parent. */
    fun toSecondVector(): PixiPoint = secondary.toVector()

    /**
     * The house is looked up anew on each call. The cast fails if the child is not a container.
     */
    internal fun house(): DisplayObjectContainer = line.container.getChildByName(houseName) as DisplayObjectContainer

    /**
     * This is only the line container's own position, so results are in the frame of the line's
     * parent.
     */
    internal fun origin(): PixiPoint = PixiPoint(line.container.x, line.container.y)
}

/** A door of a house: the point at the foot of the door where walkers go in and out. */
class DoorPoint(private val slot: HouseSlot, private val name: String) {
    fun toVector(): PixiPoint {
        val house = slot.house()
        val door = house.getChildByName(name)
        val origin = slot.origin()
        // Example: origin (100, 50), house (20, 10), a 16 by 40 door at (5, 30) gives (133, 130),
        // the middle of the door's bottom edge.
        return PixiPoint(origin.x + house.x + door.x + door.width / 2, origin.y + house.y + door.y + door.height)
    }
}
