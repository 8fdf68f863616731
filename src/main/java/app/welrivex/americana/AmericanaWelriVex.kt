/*
 * Sets up one town scene: doCreatePreloadTask makes the asset task, and doStart takes its sprite
 * tree and armature factory. doStart then builds the road network from streetDefs and personSlots,
 * and buildGates registers building door locations along two house lines and seats the cafe's
 * tables and chairs on the main street. doStart throws unless doCreatePreloadTask ran first, and
 * it clears preloadTask, so doDispose only cancels a task that was never consumed. Traffic comes
 * from a RandomCarSpawner, ghosts from fixed landscape points, and the keys q, w and e seat a man
 * on a bench, walk one to area2 or spawn a car.
 */
package app.welrivex.americana

import americana.AmericanaLandscape
import app.cafe.CafeChairLocation
import app.cafe.CafeController
import app.cafe.CafeTable
import app.street.Avenue
import app.street.DoorLocation as BuildingLocation
import app.street.GhostsController
import app.street.Intersection
import app.street.Road
import app.street.RoadLocation
import app.street.RoadSegment
import app.street.SignsController
import app.street.Street
import app.street.WelriVex
import app.street.TownAssetLoadTask
import app.street.TrafficManager
import app.town.car.LaneArea
import collections.CollectionUtils
import core.Logger
import gb.FirstHouseArea
import gb.LoungeHouseArea
import rs.lib.mp.task.Task
import script.ScriptBase
import welrivex.man.ManRouteScript
import yo.lib.mp.gl.landscape.core.LandscapePoint

class AmericanaWelriVex(name: String) : WelriVex(name) {
    /**
     * Held only between doCreatePreloadTask and doStart or doDispose, which both set it back to
     * null.
     */
    private var preloadTask: TownAssetLoadTask? = null
    /**
     * buildGates and buildCafe read streets by index and cast them, expecting lane areas at 0 and
     * 3 and plain streets at 1 and 4, which is the order here; reordering breaks those casts.
     */
    var streetDefs: Array<Road> = arrayOf(
        LaneArea(0f, 1200f, 831f, 810f, arrayOf(RoadSegment(1, 831f, 831f), RoadSegment(2, 800f, 800f))),
        Street(0f, 1200f, 860f, 852f),
        Street(0f, 1200f, 975f),
        LaneArea(0f, 1200f, 1070f, 1000f, arrayOf(RoadSegment(1, 1050f, 1050f), RoadSegment(2, 1000f, 1000f))),
        Street(0f, 1200f, 1095f, 1085f),
        Avenue(403f, 403f, 25f, 30f, 1095f, 860f),
        Avenue(790f, 790f, 25f, 30f, 1095f, 860f)
    )
    /**
     * Each of the five streets crosses each of the two avenues.
     */
    private val personSlots: Array<Intersection> = arrayOf(
        Intersection(0, 0), Intersection(1, 0), Intersection(2, 0), Intersection(3, 0), Intersection(4, 0),
        Intersection(0, 1), Intersection(1, 1), Intersection(2, 1), Intersection(3, 1), Intersection(4, 1)
    )

    /**
     * Builds two tables with two chairs each, and every chair is linked four ways (cafe, table,
     * the table's chair list and the controller). All chairs span the same scaled x range, so with
     * a vectorScale of 2 that range is 1780 to 2234.
     */
    private fun buildCafe(): CafeController {
        val cafeStreet = streets[1] as Street
        val cafeController = CafeController(this)
        cafe = cafeController
        val chairStartX = 890 * vectorScale
        val chairEndX = 1117 * vectorScale
        val cafeTable1 = CafeTable("cafeTable1")
        cafeController.addTable(cafeTable1)
        val chair1 = CafeChairLocation("cafeChair1", cafeStreet, 626 * vectorScale, chairStartX, 620 * vectorScale, chairEndX, 2)
        chair1.cafe = cafeController
        chair1.table = cafeTable1
        cafeTable1.chairs.add(chair1)
        cafeController.addChair(chair1)
        val chair2 = CafeChairLocation("cafeChair2", cafeStreet, 654 * vectorScale, chairStartX, 660 * vectorScale, chairEndX, 1)
        chair2.cafe = cafeController
        chair2.table = cafeTable1
        cafeTable1.chairs.add(chair2)
        cafeController.addChair(chair2)
        val cafeTable2 = CafeTable("cafeTable2")
        cafeController.addTable(cafeTable2)
        val chair3 = CafeChairLocation("cafeChair3", cafeStreet, 724 * vectorScale, chairStartX, 715 * vectorScale, chairEndX, 2)
        chair3.cafe = cafeController
        chair3.table = cafeTable2
        cafeTable2.chairs.add(chair3)
        cafeController.addChair(chair3)
        val chair4 = CafeChairLocation("cafeChair4", cafeStreet, 753 * vectorScale, chairStartX, 760 * vectorScale, chairEndX, 1)
        chair4.cafe = cafeController
        chair4.table = cafeTable2
        cafeTable2.chairs.add(chair4)
        cafeController.addChair(chair4)
        return cafeController
    }

    /**
     * Must run after initRoadNetwork, since it reads streets by index, and needs the view's
     * landscape to be an AmericanaLandscape or the cast throws.
     */
    private fun buildGates() {
        val mainStreet = streets[1] as Street
        val landscape = view.getLandscape() as AmericanaLandscape
        val houseLine = landscape.houseLine1
        val crossingStreet: LaneArea = streets[0] as LaneArea

        // house2 and house3 use their slot's secondary point, and the other buildings use the
        // primary one.
        val locations1 = arrayOf(
            BuildingLocation(this, houseLine.house1Slot.primary.toVector(), "house1", mainStreet, crossingStreet),
            BuildingLocation(this, houseLine.house2Slot.getSecondary().toVector(), "house2", mainStreet, crossingStreet),
            BuildingLocation(this, houseLine.shopSlot.primary.toVector(), "shop", mainStreet, crossingStreet),
            BuildingLocation(this, houseLine.cafeSlot.primary.toVector(), "cafe", mainStreet, crossingStreet),
            BuildingLocation(this, houseLine.house3Slot.getSecondary().toVector(), "house3", mainStreet, crossingStreet),
            BuildingLocation(this, houseLine.house4Slot.primary.toVector(), "house4", mainStreet, crossingStreet)
        )

        val line1Locations = CollectionUtils.listOf(*locations1)
        // Throws when the crossing lane area has no lanes, because the line-1 locations are
        // attached to lanes[0].
        val lanes = crossingStreet.lanes ?: throw IllegalStateException("Required value was null.")
        lanes[0].locations = line1Locations
        val size1 = line1Locations.size
        var i = 0
        // Each location is registered both as a gate and as a plain location, in array order.
        while (i < size1) {
            addGateLocation(line1Locations[i])
            addLocation(line1Locations[i])
            i++
        }
        // The first line's house areas: their gates and doors ("area2", "area3") on the main street.
        add(FirstHouseArea(this).also { it.street = mainStreet })
        add(LoungeHouseArea(this).also { it.street = mainStreet })

        val cafeController = buildCafe()
        // Assigns cafe again, after buildCafe has already set it to the same
        // controller.
        cafe = cafeController

        val street4 = streets[4] as Street
        val laneArea3 = streets[3] as LaneArea
        val houseLine2 = landscape.houseLine2

        // The town hall yields two locations, one per door vector, so this line has four entries
        // for three buildings.
        val locations2 = arrayOf(
            BuildingLocation(this, houseLine2.church.toVector(), "church", street4, laneArea3),
            BuildingLocation(this, houseLine2.townHall.toVector(), "townHall.door1", street4, laneArea3),
            BuildingLocation(this, houseLine2.townHall.toSecondVector(), "townHall.door2", street4, laneArea3),
            BuildingLocation(this, houseLine2.house2.toVector(), "house2", street4, laneArea3)
        )

        val line2Locations = CollectionUtils.listOf(*locations2)
        val size2 = line2Locations.size
        i = 0
        while (i < size2) {
            addGateLocation(line2Locations[i])
            addLocation(line2Locations[i])
            i++
        }
        // Line-2 locations are the stops of lane area 3's first lane, as line 1's are of the
        // crossing lane's.
        laneArea3.lanes[0].locations = line2Locations
    }

    /**
     * The man is added to the scene before the seat search, so he stays in it even when every seat
     * is taken; an empty benches collection makes the index throw.
     */
    private fun trySitOnBench() {
        val freeMan = menController.createMan(6)
        freeMan.setSpeed(0.1f)
        addActor(freeMan)
        val bench = this.benches[0]
        val freeSeat = bench.findPlace(freeMan)
        if (freeSeat == null) {
            Logger.warn("All seats are busy")
        } else {
            bench.takeSeat(freeMan, freeSeat.seat().index)
        }
    }

    /**
     * Starts a man at x 350 and at a z equal to the main street's length, then walks him along the
     * route that findRoute gives to area2; the cast throws if area2 is absent or is not a road
     * location.
     */
    private fun talkToNeighbor() {
        val freeMan = menController.createMan(6)
        freeMan.setSpeed(0.1f)

        val road = streets[1] as Street
        val roadLocation = RoadLocation()
        roadLocation.road = road
        roadLocation.positionX = 350f
        roadLocation.positionZ = road.getLength()

        val area2 = findLocationById("area2") as RoadLocation
        val fromLocation = roadLocation

        val path = menController.findRoute(fromLocation, area2)
        val script = ManRouteScript(freeMan, path)

        // Nothing to do when the walk ends
        script.listener = object : ScriptBase.Listener {
            override fun onFinish(s: ScriptBase) {}
        }
        freeMan.runScript(script)
    }

    /**
     * Runs the base attach first, so these weights are in place after it.
     */
    override fun doAfterAttach() {
        super.doAfterAttach()
        val spawner = motorbikeSpawner
        if (spawner != null) {
            val position = spawner.weights
            // Sets the scooter and motorbike weights to 0.5, 0.5 after the base attach, and only
            // when a motorbike spawner exists.
            position[SignsController.FIRST_INDEX] = 0.5f
            position[SignsController.SECOND_INDEX] = 0.5f
        }
    }

    /**
     * The returned task is kept so that doStart can take its loaded assets.
     */
    override fun doCreatePreloadTask(): Task? {
        val task = TownAssetLoadTask(
            context = context
        )
        preloadTask = task
        return task
    }

    /**
     * Cancels the preload task only if doStart never took it and it is still running.
     */
    override fun doDispose() {
        Logger.debug("AmericanaStreeetLife.doDispose()")
        val task = preloadTask
        if (task != null) {
            Logger.debug("classicTownActorsPreloadTask.isRunning()=" + task.isRunning())
            if (task.isRunning()) {
                task.cancel()
            }
            preloadTask = null
        }
        // actorsSpriteTree is assigned in doStart, so it is disposed only after a start.
        if (isStarted) {
            actorsSpriteTree.dispose()
        }
        super.doDispose()
    }

    override fun doSpecialEvent(event: String): Boolean {
        if (event == "q") {
            onKeyQ()
            return true
        } else if (event == "w") {
            onKeyW()
            return true
        } else if (event == "e") {
            onKeyE()
            return true
        }
        return false
    }

    override fun doStart() {
        super.doStart()
        Logger.debug("AmericanaWelriVex.doStart()")
        // Throws if doCreatePreloadTask was not called first or doDispose already cleared the
        // task.
        val loadTask = preloadTask ?: throw IllegalStateException("Required value was null.")
        actorsSpriteTree = loadTask.spriteTree
        armatureFactory = loadTask.armatureFactory
        preloadTask = null
        initRoadNetwork(streetDefs, personSlots)

        val mainStreet = streets[1] as Street
        // The street's scale is the part's vector scale, by which buildGates multiplies its coordinates.
        streetScale = vectorScale
        buildGates()
    }

    /**
     * Hands car creation to a RandomCarSpawner bound to this scene.
     */
    override fun createVehiclesController(): TrafficManager {
        val controller = TrafficManager(this)
        controller.factory = RandomCarSpawner(this)
        return controller
    }

    override fun createGhostsController(): GhostsController {
        val controller = GhostsController(this)
        // Only the first point carries a height (300); the other four give x and z only.
        controller.vectorPoints = arrayOf(LandscapePoint.createXyz(540f, 300f, 1034f), LandscapePoint.createXz(640f, 1146f), LandscapePoint.createXz(315f, 1127f), LandscapePoint.createXz(384f, 1047f), LandscapePoint.createXz(590f, 1105f))
        return controller
    }

    private fun onKeyE() {
        // Throws if no vehicles controller was created.
        val controller = vehiclesController ?: throw IllegalStateException("Required value was null.")
        controller.spawnCar(false)
    }

    private fun onKeyQ() {
        trySitOnBench()
    }

    private fun onKeyW() {
        talkToNeighbor()
    }
}
