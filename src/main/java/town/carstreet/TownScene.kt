/*
 * Builds a town street scene on WelriVex. A layout of lane areas, streets and avenues and a grid
 * of intersections are kept in fields and passed to initRoadNetwork when the scene starts.
 * Start-up has a set order: doCreatePreloadTask makes the asset task, doStart takes its sprite
 * tree and armature factory and builds the road network, then setUpGates attaches house doors, the
 * cafe with its tables and chairs, and fixed pedestrian spots to the built roads. doDispose
 * cancels a preload that is still running. Traffic comes from a TrafficManager fed by
 * WeightedCarStreet, ghosts come from fixed points, and special events spawn a woman or a
 * motorbike.
 */
package town.carstreet

import app.cafe.CafeChairLocation
import app.cafe.CafeController
import app.cafe.CafeTable
import app.landscape.town.WelriVexLandscape
import app.street.Avenue
import app.street.GhostsController
import app.street.DoorLocation as HouseGateLocation
import app.street.Intersection
import app.street.Road
import app.street.RoadLocation
import app.street.RoadSegment
import app.street.Street
import app.street.WelriVex
import app.street.TownAssetLoadTask
import app.street.TrafficManager
import app.town.car.LaneArea
import collections.CollectionUtils
import core.Logger
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.core.LandscapePoint

class TownScene(path: String) : WelriVex(path) {
    /**
     * Set by doCreatePreloadTask and read once by doStart. It is cleared after use, so doDispose
     * only cancels a task that never reached doStart.
     */
    private var preloadTask: TownAssetLoadTask? = null

    /**
     * Road layout handed to initRoadNetwork in doStart. Later code reaches the built roads by
     * index and casts them (streets[1] as Street, streets[0] as LaneArea, avenues[0], [1] and [3]
     * as Avenue), so a type at the wrong position fails with ClassCastException.
     */
    private val roadDefs: Array<Road> = arrayOf(
        LaneArea(0f, 1200f, 786f, 763f, arrayOf(
            RoadSegment(1, 786f, 786f),
            RoadSegment(2, 763f, 763f)
        )),
        Street(0f, 1200f, 805f),
        Street(260f, 1160f, 940f),
        LaneArea(260f, 1160f, 945f, 945f, arrayOf(RoadSegment(2, 945f))),
        LaneArea(260f, 1160f, 1130f, 1130f, arrayOf(RoadSegment(1, 1130f))),
        Street(260f, 1160f, 1150f),
        Avenue(295f, 290f, 10f, 50f, 1150f, 805f),
        Avenue(510f, 500f, 60f, 50f, 940f, 805f),
        Avenue(570f, 570f, 50f, 40f, 940f, 805f),
        Avenue(847f, 862f, 40f, 58f, 1150f, 805f),
    )

    /**
     * Twenty-two intersections in four groups, sized 6, 5, 5 and 6, with the second argument 0 to
     * 3 naming the group. They are passed with roadDefs to initRoadNetwork.
     */
    private val gates: Array<Intersection> = arrayOf(
        Intersection(0, 0),
        Intersection(1, 0),
        Intersection(2, 0),
        Intersection(3, 0),
        Intersection(4, 0),
        Intersection(5, 0),

        Intersection(0, 1),
        Intersection(1, 1),
        Intersection(2, 1),
        Intersection(3, 1),
        Intersection(4, 1),

        Intersection(0, 2),
        Intersection(1, 2),
        Intersection(2, 2),
        Intersection(3, 2),
        Intersection(4, 2),

        Intersection(0, 3),
        Intersection(1, 3),
        Intersection(2, 3),
        Intersection(3, 3),
        Intersection(4, 3),
        Intersection(5, 3),
    )

    init {
        setParallaxDistance(400f)
    }

    /**
     * Sets the cafe as the street's cafe and lights it with the cafe house's room, then adds two
     * tables: table1 with chair1, and table2 with chair2 and chair3.
     */
    private fun buildCafe(): CafeController {
        // Throws ClassCastException if the scene runs on any landscape other than
        // WelriVexLandscape.
        val landscape = landscape as WelriVexLandscape
        // Chair coordinates are written in layout units and multiplied by this scale. For example
        // chair1's first coordinate is 335 * scale.
        val scale = vectorScale
        val street = streets[1] as Street
        val cafe = CafeController(this)
        // The controller is stored on the scene here, so the caller can ignore the return value.
        this.cafe = cafe
        cafe.containerName = "cafe"
        cafe.setLight(landscape.houseLine1.cafeHouse.cafeRoom)

        val table1 = CafeTable("table1")
        cafe.addTable(table1)
        val chair1 = CafeChairLocation(
            "chair1",
            street,
            335 * scale,
            825 * scale,
            337 * scale,
            1139 * scale,
            1
        )
        // Each chair is linked both ways: to its cafe, in its table's chair list with a
        // back-reference to the table, and registered with the cafe itself.
        chair1.cafe = cafe
        table1.chairs.add(chair1)
        chair1.table = table1
        cafe.addChair(chair1)

        val table2 = CafeTable("table2")
        cafe.addTable(table2)
        val chair2 = CafeChairLocation(
            "chair2",
            street,
            360 * scale,
            825 * scale,
            358 * scale,
            1140.5f * scale,
            2
        )
        chair2.cafe = cafe
        table2.chairs.add(chair2)
        chair2.table = table2
        cafe.addChair(chair2)

        // A second chair at table2, so table2 seats two while table1 seats one.
        val chair3 = CafeChairLocation(
            "chair3",
            street,
            391 * scale,
            825 * scale,
            394 * scale,
            1140.5f * scale,
            1
        )
        chair3.cafe = cafe
        table2.chairs.add(chair3)
        chair3.table = table2
        cafe.addChair(chair3)

        return cafe
    }

    private fun setUpGates() {
        // The gates hold both this road and the lane area below, and the lane area's first lane
        // owns the gate list.
        val street = roads[1] as Street
        val avenue = streets[0] as LaneArea
        val lane = avenue.lanes[0]
        val landscape = landscape as WelriVexLandscape
        // Six door locations, one per house in houseLine1, each with its own string id.
        val gateArray: Array<HouseGateLocation> = arrayOf<HouseGateLocation>(
            HouseGateLocation(this, landscape.houseLine1.shopHouse.door, "pizza", street, avenue),
            HouseGateLocation(this, landscape.houseLine1.apartmentHouse.door, "house2", street, avenue),
            HouseGateLocation(this, landscape.houseLine1.cafeHouse.door, "cafe1", street, avenue),
            HouseGateLocation(this, landscape.houseLine1.houseFour.door, "cafe2", street, avenue),
            HouseGateLocation(this, landscape.houseLine1.houseFive.door, "fineFoods", street, avenue),
            HouseGateLocation(this, landscape.houseLine1.houseSix.door, "shoes", street, avenue)
        )

        val gates = CollectionUtils.listOf(*gateArray)
        lane.locations = gates

        // Built before the gates are registered; the controller is also stored as the street's cafe,
        // which is how it is kept.
        buildCafe()

        // Each gate is registered twice, as a gate location and as a general location.
        for (n in 0 until gates.size) {
            val gate = gates[n]
            addGateLocation(gate)
            addLocation(gate)
        }

        // Avenues 0, 1 and 3 each get a new list holding one fixed location at depth 225 *
        // vectorScale. Avenue 2 gets none here.
        var pedAvenue = avenues[0] as Avenue
        var avenuePedLocations = java.util.ArrayList<RoadLocation>()
        pedAvenue.setLocations(avenuePedLocations)
        var loc1 = RoadLocation()
        loc1.positionZ = vectorScale*225f
        loc1.fixed = true
        avenuePedLocations.add(loc1)

        pedAvenue = avenues[1] as Avenue
        avenuePedLocations = java.util.ArrayList<RoadLocation>()
        pedAvenue.setLocations(avenuePedLocations)
        loc1 = RoadLocation()
        loc1.positionZ = vectorScale*225f
        loc1.fixed = true
        avenuePedLocations.add(loc1)

        pedAvenue = avenues[3] as Avenue
        avenuePedLocations = java.util.ArrayList<RoadLocation>()
        pedAvenue.setLocations(avenuePedLocations)
        loc1 = RoadLocation()
        loc1.positionZ = vectorScale*225f
        loc1.fixed = true
        avenuePedLocations.add(loc1)
    }

    /**
     * The task is kept so doStart can read its loaded assets and doDispose can cancel it.
     */
    override fun doCreatePreloadTask(): Task {
        val t = TownAssetLoadTask(context)
        this.preloadTask = t
        return t
    }

    override fun doDispose() {
        val task = preloadTask
        if (task != null) {
            // Logs whether the task is still running before deciding to cancel it.
            Logger.log("myArmatureFactoryCollectionLoadTask.isRunning()=" + task.isRunning())
            if (task.isRunning()) {
                task.cancel()
            }

            preloadTask = null
        }
        // Actors are removed only if doStart ran, because only then can actors exist.
        if (isStarted) {
            removeAllActors()
        }

        super.doDispose()
    }

    /**
     * Returns true for "q", "w" and "e" and false for any other name. "q" is consumed without
     * doing anything.
     */
    override fun doSpecialEvent(eventName: String): Boolean {
        if (eventName == "q") {
            doNothing()
            return true
        } else if (eventName == "w") {
            spawnWoman()
            return true
        } else if (eventName == "e") {
            spawnMotorbike()
            return true
        }

        return false
    }

    override fun doStart() {
        // The base start runs first. The preload task must exist by then, or the next line throws.
        super.doStart()
        val task = preloadTask ?: error("Required value was null.")
        actorsSpriteTree = task.spriteTree
        armatureFactory = task.armatureFactory
        // Cleared so doDispose will not try to cancel a task whose results are now in use.
        preloadTask = null
        // Must come before the streets lookup and setUpGates, which read the roads this builds.
        initRoadNetwork(roadDefs, gates)
        val street = streets[1] as Street
        // Uses the depth of the street at streets index 1 as the scene's front depth.
        frontZ = street.z
        setUpGates()
    }

    override fun createVehiclesController(): TrafficManager {
        val trafficManager = TrafficManager(this)
        // Every car this manager creates comes from the weighted factory.
        val factory = WeightedCarStreet(this)
        trafficManager.factory = factory
        return trafficManager
    }

    override fun createGhostsController(): GhostsController {
        val controller = GhostsController(this)
        // Seven fixed x/z landscape points handed to the ghosts controller.
        val points = arrayOf(
            LandscapePoint.createXz(607f, 1103f),
            LandscapePoint.createXz(139f, 1168.65f),
            LandscapePoint.createXz(979.6f, 1160.6f),
            LandscapePoint.createXz(588.5f, 1141.6f),
            LandscapePoint.createXz(606.5f, 1059.55f),
            LandscapePoint.createXz(521.5f, 1111.6f),
            LandscapePoint.createXz(704.55f, 1198.6f),
        )
        controller.vectorPoints = points
        return controller
    }

    private fun spawnMotorbike() {
        val controller = motorbikeSpawner
        // Skipped without error if there is no motorbike spawner.
        controller?.spawnOne(false)
    }

    private fun doNothing() {

    }

    private fun spawnWoman() {
        // A missing woman spawner throws here, unlike spawnMotorbike.
        val controller = womanSpawner ?: error("Required value was null.")
        controller.spawnOne(false)
    }
}
