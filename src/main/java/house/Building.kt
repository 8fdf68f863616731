package house

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A building of the street: a part of the art with walls that hold doors. The doors are made by
 * initDoors when the building attaches, once the view's vector scale is known.
 */
open class Building(path: String, val bitmapScale: Float) : LandscapePart(path) {
    val model = BuildingModel()

    override fun doAttach() {
        if (model.walls.isEmpty()) initDoors()
    }

    protected open fun initDoors() {
    }
}

/** The walls of a building, by id. */
class BuildingModel {
    val walls = Walls()
}

class Walls {
    private val walls = LinkedHashMap<String, Wall>()

    fun getWall(id: String): Wall = walls.getOrPut(id) { Wall(id) }

    fun isEmpty(): Boolean = walls.isEmpty()
}

/** A wall of a building and the doors in it. */
class Wall(val id: String) {
    val doors = ArrayList<Door>()

    fun addDoor(door: Door) {
        doors.add(door)
    }
}
