package app.station

import app.street.Street
import house.Building
import house.Door
import rs.lib.mp.pixi.PixiPoint
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The row of buildings along the station street: three houses left of the station building, two
 * right of it. Their doors are the street's gates.
 */
class HouseLine(val welriVex: WelriVex, val street: Street) : LandscapePart("houseLine") {
    /**
     * The numbers are each house's door x in vector units.
     */
    val house1 = House("house1", 62f)
    val house2 = House("house2", 176f)
    val house3 = House("house3", 291f)
    val station = StationBuilding("station", 170f)
    val house4 = House("house4", 948f)
    val house5 = House("house5", 1108f)

    init {
        add(house1)
        add(house2)
        add(house3)
        add(station)
        add(house4)
        add(house5)
    }
}

/** A house of the row with one door onto the street at the given x (vector units). */
class House(path: String, private val doorX: Float) : Building(path, 170f) {
    lateinit var door1: Door

    /**
     * Reading door before initDoors throws, as door1 is lateinit.
     */
    val door: Door
        get() = door1

    override fun initDoors() {
        val wall = model.walls.getWall("front")
        door1 = Door(wall, "door1")
        door1.openSoundName = "door_open-01"
        door1.closeSoundName = "door_close-01"
        // Door x and the sill y of 1156 are vector units scaled by vectorScale. For example, doorX
        // 62 at scale 0.5 gives 31.
        door1.setLocation(PixiPoint(doorX * vectorScale, 1156f * vectorScale))
        door1.capacity = 2
        wall.addDoor(door1)
    }
}
