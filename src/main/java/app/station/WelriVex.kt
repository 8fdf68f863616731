/*
 * Lays out the WelriVex street for the station: one street segment, no intersections, lanterns,
 * four benches, flowers, three wait areas, and gates at the doors of the house line.
 * doCreatePreloadTask must run before doStart, which takes sprites and armatures from that task,
 * and doStart also needs StationLandscape's windModel and houseLine already set. Context changes
 * hide and unregister bench1 while the ground is covered. The class also creates the men
 * controller and ghost points, answers the special events q, w and e, and spawns passengers for a
 * PassengerTrain.
 */
package app.station

import app.street.DoorLocation as GateLocation
import app.street.GhostsController
import app.street.Intersection
import app.street.MenController
import app.street.Road
import app.street.RoadLocation
import app.street.SignsController
import app.street.Street
import app.street.TownAssetLoadTask
import bench.Bench
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import lantern.Lanterns
import parts.StaticLandscapePart
import rs.lib.mp.task.Task
import welrivex.man.ManRouteScript
import util.RandomTimer
import train.PassengerTrain
import waiting.WaitArea
import yo.lib.mp.gl.landscape.core.LandscapeVectorPoint as VectorPoint

class WelriVex(path: String) : app.street.WelriVex(path) {
    private lateinit var preloadTask: TownAssetLoadTask
    private lateinit var bench1: Bench
    /**
     * In doStart the single Street becomes roads[0], and both doStart and spawnPassengers cast
     * roads[0] back to Street.
     */
    val streetSegments = arrayOf<Road>(Street(0f, 1200f, 790f, 780f))
    private val blockers = emptyArray<Intersection>()

    /**
     * The task is kept so doStart can take the sprite tree and armature factory from it.
     */
    override fun doCreatePreloadTask(): Task {
        preloadTask = TownAssetLoadTask(context)
        return preloadTask
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        super.doLandscapeContextChange(delta)
        val benchVisible = !context.groundState.isCovered()
        bench1.setVisible(benchVisible)
        // The hasBench check stops bench1 from being added twice or removed when it is absent. It
        // relies on doStart having assigned bench1.
        if (hasBench(bench1) != benchVisible) {
            if (benchVisible) {
                addBench(bench1)
            } else {
                removeBench(bench1)
            }
        }
    }

    override fun doStart() {
        val tt = preloadTask
        actorsSpriteTree = tt.spriteTree
        armatureFactory = tt.armatureFactory

        roads = streetSegments.toList()
        intersections = blockers.toList()
        initRoadNetwork(streetSegments, blockers)

        val landscape = landscape as StationLandscape
        val f = checkNotNull(view.projector)
        // Lantern size is the projected value at vector 1165 divided by the projector scale.
        val r = f.project(1165f * view.getVectorScale())
        val lanternSize = r / view.projector!!.scale
        add(Lanterns(4, lanternSize, landscape.windModel))

        val street = roads[0] as Street
        frontZ = street.endZ

        // Benches and flowers share pseudoZ 791 × vectorScale, and seated men use 1150 ×
        // vectorScale; with vectorScale 1.5 these are 1186.5 and 1725.
        val pseudoZ = 791 * vectorScale
        val individualPseudoZ = 1150 * vectorScale

        bench1 = Bench(this, street, "bench1", 170f, 2)
        bench1.seatZ = pseudoZ
        bench1.setPseudoZ(pseudoZ)
        bench1.setDepthFactor(0.5f)
        bench1.manZ = individualPseudoZ
        // Each bench range is an x span in vector units times vectorScale, e.g. 320 to 340 for
        // bench1.
        bench1.setRange(RandomTimer(320f * vectorScale, 340f * vectorScale))
        add(bench1)

        // Only bench1 depends on ground cover; benches 2 to 4 are always registered.
        val benchVisible = !context.groundState.isCovered()
        bench1.setVisible(benchVisible)
        if (benchVisible) addBench(bench1)

        val bench2 = Bench(this, street, "bench2", 170f, 2)
        bench2.setDecorated(false)
        bench2.seatZ = pseudoZ
        bench2.setPseudoZ(pseudoZ)
        bench2.setDepthFactor(0.5f)
        bench2.manZ = individualPseudoZ
        bench2.setRange(RandomTimer(489f * vectorScale, 512f * vectorScale))
        add(bench2)
        addBench(bench2)

        val bench3 = Bench(this, street, "bench3", 170f, 2)
        bench3.setDecorated(false)
        bench3.seatZ = pseudoZ
        bench3.setPseudoZ(pseudoZ)
        bench3.setDepthFactor(0.5f)
        bench3.manZ = individualPseudoZ
        bench3.setRange(RandomTimer(592f * vectorScale, 612f * vectorScale))
        add(bench3)
        addBench(bench3)

        val bench4 = Bench(this, street, "bench4", 170f, 2)
        bench4.setDecorated(false)
        bench4.seatZ = pseudoZ
        bench4.setPseudoZ(pseudoZ)
        bench4.setDepthFactor(0.5f)
        bench4.manZ = individualPseudoZ
        bench4.setRange(RandomTimer(874f * vectorScale, 905f * vectorScale))
        add(bench4)
        addBench(bench4)

        val flowers = StaticLandscapePart("flowers", 170f)
        add(flowers)
        flowers.setPseudoZ(pseudoZ)

        // The three wait areas span x 110–365, 450–640 and 800–1000 in vector units, each across
        // the street's full z range.
        waitAreas.add(
            WaitArea(this, street, 110 * vectorScale, street.startZ, 365 * vectorScale, street.endZ)
        )
        waitAreas.add(
            WaitArea(this, street, 450 * vectorScale, street.startZ, 640 * vectorScale, street.endZ)
        )
        waitAreas.add(
            WaitArea(this, street, 800 * vectorScale, street.startZ, 1000 * vectorScale, street.endZ)
        )

        createGates()
    }

    override fun createGhostsController(): GhostsController {
        val controller = GhostsController(this)
        // Ghost points are given in raw vector units, unlike the vectorScale-multiplied positions
        // in doStart.
        val points = arrayOf(
            VectorPoint.create(414f, 1166f),
            VectorPoint.create(600f, 1018f),
            VectorPoint.create(600f, 1145f),
            VectorPoint.create(365f, 982f)
        )
        controller.vectorPoints = points
        return controller
    }

    override fun createMenController(): MenController {
        return StationPedestrianFactory(this)
    }

    /**
     * Returns null, so no SignsController is supplied for this street.
     */
    override fun createMotorbikeSpawner(): SignsController? {
        return null
    }

    /**
     * Returns true only for q, w and e; any other name returns false.
     */
    override fun doSpecialEvent(name: String): Boolean {
        when (name) {
            "q" -> {
                handleKeyQ()
                return true
            }

            "w" -> {
                handleKeyW()
                return true
            }

            "e" -> {
                handleKeyE()
                return true
            }

            else -> return false
        }
    }

    private fun createGates() {
        val street = streets[0]
        val landscape = landscape as StationLandscape

        // There are eight gates: two houses, the three station doors, then two more houses. house3
        // uses a door field named door rather than door1.
        val passages = arrayOf(
            GateLocation(this, landscape.houseLine.house1.door1, "house1", street, null),
            GateLocation(this, landscape.houseLine.house2.door1, "house2", street, null),
            GateLocation(this, landscape.houseLine.house3.door, "house3", street, null),

            GateLocation(this, landscape.houseLine.station.door1, "terminal1", street, null),
            GateLocation(this, landscape.houseLine.station.door2, "terminal2", street, null),
            GateLocation(this, landscape.houseLine.station.door3, "terminal3", street, null),

            GateLocation(this, landscape.houseLine.house4.door1, "house4", street, null),
            GateLocation(this, landscape.houseLine.house5.door1, "house5", street, null) )

        // Each passage is registered both as a gate and as an ordinary location.
        for (passage in passages) {
            addGateLocation(passage)
            addLocation(passage)
        }
    }

    /**
     * Builds a route for a boy from x 340 to 820 in vector units, along the centre line of the
     * first street, and runs it as a script.
     */
    private fun walkBoy(){
        val man = menController.manFactory.createManById("boy")
        man.prepare()
        val s0 = streets[0]
        var location = RoadLocation()
        location.road = s0
        location.positionX = vectorScale * 340f
        location.positionZ = s0.centerZ()
        var destination = RoadLocation()
        destination.positionX = vectorScale * 820f
        destination.positionZ = location.positionZ
        destination.road = s0
        var list = menController.findRoute(location, destination)
        man.runScript(ManRouteScript(man, list))
    }

    private fun handleKeyQ() {
        menController!!.disposeAllMen()
    }

    private fun handleKeyW() {
        walkBoy()
    }

    private fun handleKeyE() {
    }

    fun disposeBenchItems() {
        for (waitArea in waitAreas) {
            waitArea.clear()
        }
        // Each disposable place with a sprite loses it with a 50% chance, so roughly half are
        // cleared per call.
        for (bench in seatingObjects) {
            for (c in bench.places) {
                val sprite = c.sprite
                if (sprite != null && c.disposable && Math.random() < 0.5) {
                    sprite.dispose()
                }
            }
        }
    }

    fun spawnPassengers(train: PassengerTrain) {
        val controller = checkNotNull(menController)
        // The number of passengers is truncated, e.g. a passengerLoad of 0.75 gives 12 * 0.75 = 9.
        val count = (12 * train.passengerLoad).toInt()
        for (i in 0 until count) {
            val man = controller.spawnMan()
            // Math.random() is below 1, so the index stays within 0 until waitAreas.size.
            val location = waitAreas[(Math.random() * waitAreas.size).toInt()].randomLocation()
            var targetLocation: RoadLocation? = null
            // About 30% leave by a street entrance on their own side: side 1 when they start left
            // of the screen centre in content x, otherwise side 2. The rest go to
            // pickRandomLocation.
            if (Math.random() < 0.3) {
                val road = roads[0] as Street
                val mid = view.toContentX(view.getWidth() / 2)
                val side = if (location.positionX < mid) 1 else 2
                targetLocation = controller.streetEntrance(road, side)
            }else{
                targetLocation = pickRandomLocation()
            }

            val route = controller.streetRouter.findRoute(location, targetLocation)
            val script = ManRouteScript(man, route)
            man.runScript(script)
        }
    }
}
