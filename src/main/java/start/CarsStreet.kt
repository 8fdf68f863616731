package start

import app.street.ActorFactory
import app.street.Avenue
import app.street.DoorLocation
import app.street.GhostsController
import app.street.Intersection
import app.street.Road
import app.street.RoadLocation
import app.street.RoadSegment
import app.street.Street
import app.street.TownAssetLoadTask
import app.street.TrafficManager
import app.street.WelriVex
import app.streets.StreetLocations
import app.town.car.Car
import app.town.car.FordBunnySymbol
import app.town.car.FordCrownSymbol
import app.town.car.HippobusSymbol
import app.town.car.KopeikaSymbol
import app.town.car.LaneArea
import app.town.car.LorrySymbol
import app.town.car.MorrisMinorSymbol
import app.town.car.MustangSymbol
import app.town.car.PobedaSymbol
import app.town.car.RoverSymbol
import projection.Projector
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.task.Task
import welrivex.CarActor

/**
 * The street of the start's landscape `cars`: two lanes whose traffic brings the nine cars by
 * symbol in turn, a car actor parked on a road segment of its own before them, and a sidewalk
 * with a door, a side avenue and an area where men walk to free spots and stand. Depths grow away
 * from the viewer, as in the town: the ground line at screen y is at depth 1100 - y, in vector units.
 */
class CarsStreet : WelriVex("cars") {
    private lateinit var preloadTask: TownAssetLoadTask
    /**
     * Order matters: doStart takes streets[0] as the lane area and streets[1] as the street.
     */
    private val roadDefs = arrayOf<Road>(
        LaneArea(0f, 1200f, 545f, 520f, arrayOf(RoadSegment(1, 545f), RoadSegment(2, 520f))),
        Street(0f, 1200f, 600f, 560f),
        Avenue(1000f, 1000f, 30f, 30f, 560f, 680f),
    )

    /** The parked car's segment, in front of the lanes: no traffic takes it. */
    lateinit var parking: RoadSegment
        private set

    /**
     * The task is kept so doStart can take its sprite tree and armature factory. Reaching doStart
     * before this would throw on the lateinit.
     */
    override fun doCreatePreloadTask(): Task = TownAssetLoadTask(context).also { preloadTask = it }

    override fun doStart() {
        actorsSpriteTree = preloadTask.spriteTree
        armatureFactory = preloadTask.armatureFactory
        // Coordinates here are in vector units, scaled by vectorScale.
        view.projector = Projector().also { it.setPoints(500f * vectorScale, 600f * vectorScale, 600f * vectorScale, 500f * vectorScale) }
        initRoadNetwork(roadDefs, arrayOf(Intersection(1, 0)))
        val street = streets[1]
        frontZ = street.minZ
        // The parking segment is made apart from the road network, so traffic never takes it. It
        // belongs to the lanes' street, streets[0].
        parking = RoadSegment(2, 505f * vectorScale).also { it.street = streets[0] }
        // The door is added both as a gate and as a location.
        DoorLocation(this, PixiPoint(150f * vectorScale, 500f * vectorScale), "door", street, streets[0] as LaneArea).also {
            addGateLocation(it)
            addLocation(it)
        }
        extraObjects.add(StreetLocations(this, street, 400f * vectorScale, 565f * vectorScale, 800f * vectorScale, 595f * vectorScale))
    }

    override fun doAfterAttach() {
        super.doAfterAttach()
        // This reads parking, which is set in doStart; reading it before then makes the lateinit
        // throw.
        CarActor(this, "KopeikaSymbol", 0.85f).also { it.tapSounds = arrayOf("honk-chrysler") }
            .setLocation(RoadLocation().also { it.gate = parking; it.positionX = 250f * vectorScale })
    }

    override fun createVehiclesController(): TrafficManager = TrafficManager(this).also { it.factory = SymbolCars(this) }

    /**
     * There are no ghosts on this street.
     */
    override fun createGhostsController(): GhostsController? = null

    /** The nine cars by symbol, one after another. */
    private class SymbolCars(welriVex: WelriVex) : ActorFactory(welriVex) {
        private val cars = listOf(::FordBunnySymbol, ::FordCrownSymbol, ::HippobusSymbol, ::KopeikaSymbol, ::LorrySymbol,
            ::MorrisMinorSymbol, ::MustangSymbol, ::PobedaSymbol, ::RoverSymbol)
        private var next = 0

        /**
         * Cars cycle through the list: the tenth car (next 9) is a FordBunnySymbol again.
         */
        override fun createCar(): Car = cars[next++ % cars.size](welriVex).also { it.prepare() }
    }
}
