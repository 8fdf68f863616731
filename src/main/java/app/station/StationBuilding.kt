/*
 * Builds the station building: the constructor adds a clock, flowers, a name board and three
 * boards on the light layer, and initDoors places three doors on walls of the model. Each door
 * gets its sounds, position, capacity and open timing before it is registered with its wall. The
 * doors are public, and WelriVex.createGates turns them into gate locations.
 */
package app.station

import app.clock.ClockLandscapePart
import house.Building
import house.Door
import parts.StaticLandscapePart
import rs.lib.mp.pixi.PixiPoint

class StationBuilding(path: String, bitmapScale: Float) : Building(path, bitmapScale) {
    lateinit var door1: Door
    lateinit var door3: Door
    lateinit var door2: Door

    /**
     * Positions are in vector units multiplied by vectorScale. All three doors share y 1156 and
     * sit at x 453, 753 and 660, so with vectorScale 0.5 door1 lands at (226.5, 578).
     */
    override fun initDoors() {
        val walls = model.walls
        var wall = walls.getWall("w1")
        door1 = Door(wall, "door1")
        door1.openSoundName = "door_open-01"
        door1.closeSoundName = "door_close-01"
        door1.setLocation(PixiPoint(453f * vectorScale, 1156f * vectorScale))
        door1.capacity = 8
        door1.openTiming.setDuration(120f)
        door1.openTiming.setRepeatCount(1)
        wall.addDoor(door1)

        wall = walls.getWall("w2")

        wall = walls.getWall("w3")
        door3 = Door(wall, "door3")
        door3.openSoundName = "door_open-01"
        door3.closeSoundName = "door_close-01"
        door3.setLocation(PixiPoint(753f * vectorScale, 1156f * vectorScale))
        door3.capacity = 8
        door3.openTiming.setDuration(120f)
        door3.openTiming.setRepeatCount(2)
        wall.addDoor(door3)

        wall = walls.getWall("w4")
        door2 = Door(wall, "door2")
        door2.openSoundName = "door_open-02"
        door2.closeSoundName = "door_close-02"
        door2.setLocation(PixiPoint(660f * vectorScale, 1156f * vectorScale))
        // door2 holds 20 where the other two hold 8, and it alone sets a close duration.
        door2.capacity = 20
        door2.closeTiming.setDuration(100f)
        door2.openTiming.setDuration(100f)
        door2.openTiming.setRepeatCount(2)
        wall.addDoor(door2)
    }

    init {
        add(ClockLandscapePart("clock", 170f))
        add(StaticLandscapePart("flowers_center", 170f))
        add(NameBoard("name_board", 170f))

        var location = StaticLandscapePart("board1", 170f)
        location.setLightLayer("light")
        add(location)

        location = StaticLandscapePart("board2", 170f)
        location.setLightLayer("light")
        add(location)

        location = StaticLandscapePart("board3", 170f)
        location.setLightLayer("light")
        add(location)
    }
}
