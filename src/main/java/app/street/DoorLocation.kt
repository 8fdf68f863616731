/*
 * Anchors a door on a street and builds the scripts that move men between it and the street. Both
 * script factories return a DoorScript whose walk aims at a depth: createManBehavior keeps the
 * man's current depth, and createScript uses the given depth. When a man leaves, onManLeave asks
 * the men controller for a route finish, has the street router route from this door to it, and
 * runs that route.
 */
package app.street

import app.town.car.LaneArea
import house.Door as DoorData
import house.Wall
import rs.lib.mp.pixi.PixiPoint
import script.ScriptBase
import welrivex.man.Man
import welrivex.man.ManRouteScript

class DoorLocation(welriVex: WelriVex, door: DoorData, id: String, street: Street, laneArea: LaneArea?) : DoorSpawner(welriVex, door, id) {
    /** A building's door at a point (x along the street, y on screen): a door of its own, of the id's name. */
    constructor(welriVex: WelriVex, point: PixiPoint, id: String, street: Street, laneArea: LaneArea?) :
        this(welriVex, DoorData(Wall(id), id).also { it.setLocation(point) }, id, street, laneArea)

    init {
        road = street
        this.laneArea = laneArea
        positionX = door.getLocation().x
        // The spawner sits at the door's x and at the street's minZ edge, whatever the door's own
        // y.
        positionZ = street.minZ
    }

    override fun createManBehavior(man: Man): ScriptBase {
        man.setDirection(3)
        val script = DoorScript(this, man)
        script.walk.targetZ = man.getWorldZ()
        return script
    }

    override fun createScript(man: Man, z: Float): ScriptBase {
        man.setMoving(false)
        val script = DoorScript(this, man)
        var zValue = z
        // NaN means no depth was given, so the man walks to a random depth between the street's
        // minZ and maxZ.
        if (java.lang.Float.isNaN(zValue)) {
            zValue = (road as Street).interpolateZ()
        }
        script.walk.targetZ = zValue
        return script
    }

    override fun onManLeave(man: Man) {
        val menController = man.welriVex.menController
        val routeFinish = menController.chooseRouteFinish(man, this)
        val list = menController.streetRouter.findRoute(this, routeFinish)
        man.runScript(ManRouteScript(man, list))
    }
}
