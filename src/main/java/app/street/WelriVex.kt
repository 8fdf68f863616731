/*
 * Owns a street scene: its road network, the locations and gates men use, the benches and the live
 * actors. initRoadNetwork splits the roads into streets and avenues, scales their coordinates and
 * links intersections to both sides. On attach it builds the creature context and motion layer; if
 * an armatureFactory is set, it also creates the men and vehicle controllers and the spawners and
 * subscribes to stage taps. Tapping the stage makes nearby creatures bob. Each actor is kept both
 * in the actors list and in the container, and is handed to menController or vehiclesController.
 * When an actor is disposed, a listener removes it. Detaching removes all actors and stops the
 * controllers; disposing clears the registries and releases the cafe and the armature factory.
 */
package app.street

import bench.Bench
import bench.SideBench
import app.cafe.CafeController
import waiting.WaitArea
import errors.ErrorReporter
import app.town.car.Car
import app.town.car.LaneArea
import app.armature.ArmatureFactory
import street.creature.BobbingCreature
import street.creature.StreetCreatureContext
import math.MathUtils as MathUtil
import welrivex.man.Man
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent as Actor2dEvent
import rs.lib.mp.gl.actor.ActorUtil
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.InteractionEvent as RsMotionEvent
import rs.lib.mp.pixi.SpriteTree
import util.DebugFlags
import core.Logger
import app.streets.StreetLocations as ExtraObject
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.MotionLayer
import kotlin.random.Random

public open class WelriVex(name: String) : LandscapePart(name) {

    companion object {
        /**
         * Value copied into the three shared flags when debug flags are on.
         */
        private var defaultFlag = true
        /**
         * Decides whether doAfterAttach creates the cat, dog, bike, motorbike, woman and ghost
         * controllers; it is shared by all instances.
         */
        private var createControllers: Boolean = true
        @JvmField
        var startMenu: Boolean = true
        @JvmField
        var startVehicles: Boolean = true
    }

    public lateinit var roads: List<Road>
    public lateinit var intersections: List<Intersection>
    /**
     * Indices into roads, not into streets, of the streets that are not LaneArea; carStreetIndices
     * holds those of the LaneArea streets.
     */
    public lateinit var manStreetIndices: MutableList<Int>
    public lateinit var carStreetIndices: MutableList<Int>
    @JvmField
    public var streets: ArrayList<Street> = ArrayList()
    @JvmField
    public var avenues: ArrayList<Avenue> = ArrayList()
    /**
     * Filled by registerLocation and keyed by locationId; registering the same id again replaces
     * the earlier entry.
     */
    private val locationsById: HashMap<String, RoadLocation> = HashMap()
    @JvmField
    public var locations: ArrayList<WalkerBase> = ArrayList()
    /**
     * Pool for randomiseGate, which needs at least one entry.
     */
    @JvmField
    public var gateLocations: ArrayList<WalkerBase> = ArrayList()
    @JvmField
    public var benches: ArrayList<Bench> = ArrayList()
    @JvmField
    public var sideBenches: ArrayList<SideBench> = ArrayList()
    public lateinit var menController: MenController
    public lateinit var creatureContext: StreetCreatureContext
    public lateinit var actorsSpriteTree: SpriteTree
    /**
     * 2 until updateTrafficSide reads the side from the context location.
     */
    public var trafficSide: Int = 2
        private set
    @JvmField
    public var extraObjects: ArrayList<ExtraObject> = ArrayList()

    /**
     * Must hold exactly the actors that are children of container; isActorAttached throws when the
     * two disagree.
     */
    private val actors: ArrayList<LandscapeActor> = ArrayList()

    /** The depth of the street's front edge, where a landscape's street part sets it. */
    @JvmField
    public var frontZ: Float = Float.NaN
    /** The places where men wait, which a landscape's street part adds. */
    @JvmField
    public val waitAreas: ArrayList<WaitArea> = ArrayList()

    /** The benches men can sit on. */
    public val seatingObjects: List<Bench>
        get() = benches

    /** A random one of its gates (a door a man goes in by). */
    public fun pickRandomLocation(): RoadLocation = randomiseGate()

    /**
     * True only during doDetach, so that addActor rejects actors added while the street is being
     * emptied.
     */
    private var detaching = false

    public var motionLayer: MotionLayer? = null
        private set

    /**
     * Every WelriVex constructed while debug flags are on writes the shared companion flags, so
     * this affects all instances.
     */
    init {
        // Debug builds reset all flags to the default
        if (DebugFlags.enabled) {
            createControllers = defaultFlag
            startMenu = defaultFlag
            startVehicles = defaultFlag
        }
    }

    /**
     * Runs when an added actor is disposed. removeActor unsubscribes it, so it fires at most once
     * for each addActor.
     */
    private val actorDisposedListener: EventListener<Actor2dEvent> = object : EventListener<Actor2dEvent> {
        override fun onEvent(value: Actor2dEvent?) {
            value as Actor2dEvent
            removeActor(value.actor as LandscapeActor)
        }
    }

    @JvmField
    public var attached: Boolean = false
    public var cafe: CafeController? = null
    @JvmField
    public var streetScale: Float = Float.NaN
    @JvmField
    public var armatureFactory: ArmatureFactory? = null
    private var ghostsController: GhostsController? = null
    public var womanSpawner: WomanSpawner? = null
        private set
    public var bikeSpawner: BikeSpawner? = null
        private set
    public var motorbikeSpawner: SignsController? = null
        private set
    public var dogSpawner: DogSpawner? = null
        private set
    public var vehiclesController: TrafficManager? = null
        private set
    public var catSpawner: CatSpawner? = null
        private set

    private fun pushActorsAwayFrom(p: PixiPoint) {
        // Collects creatures that are not idle, plus every chair occupant whether idle or not.
        val bobbings = ArrayList<BobbingCreature>()
        for (a in actors) {
            if (a is BobbingCreature && !a.isIdle()) {
                bobbings.add(a)
            }
        }
        cafe?.getChairs()?.let { chairs ->
            for (chair in chairs) {
                chair.occupant?.let(bobbings::add)
            }
        }
        for (a in bobbings) {
            val d = MathUtil.distance(p.x, p.y, a.getX(), a.getY())
            val fadeRadius = 150f
            if (d < fadeRadius) {
                // For example, at distance 75 the factor is 0.5, giving amplitude 22, delay 50 and
                // duration 150. At distance 0 these are 42 and 100; at 150 or more nothing
                // happens.
                a.setAmplitude(2 + 40f * (fadeRadius - d) / fadeRadius)
                a.setDelay(100 * (fadeRadius - d) / fadeRadius)
                a.setDuration(fadeRadius)
                a.startBobbing()
            }
        }
    }

    private fun onStageMotion(e: RsMotionEvent?) {
        e as RsMotionEvent
        // Every motion event is consumed, not only presses.
        e.consumed = true
        if (e.isDown() && !e.isCancelled()) {
            val p = PixiPoint(e.getX(), e.getY())
            // The point is moved into the container's space, where its child actors are
            // positioned.
            container.globalToLocal(p, p)
            pushActorsAwayFrom(p)
        }
    }

    private fun updateTrafficSide() {
        trafficSide = context.getLocation().getTrafficSide()
    }

    public fun containsMan(man: Man): Boolean {
        return actors.indexOf(man) != -1
    }

    public fun hasBench(bench: Bench): Boolean {
        return benches.contains(bench)
    }

    protected fun initRoadNetwork(roads: Array<Road>, intersections: Array<Intersection>) {
        this.roads = listOf(*roads)
        this.intersections = listOf(*intersections)
        // Every coordinate below is multiplied by this one scale.
        val vectorScale = vectorScale

        manStreetIndices = ArrayList()
        carStreetIndices = ArrayList()
        for (i in roads.indices) {
            val road: Road = roads[i]
            road.attachTo(this)
            if (road is Street) {
                if (road is LaneArea) {
                    carStreetIndices.add(i)
                } else {
                    manStreetIndices.add(i)
                }
                streets.add(road)
                // Ids follow the order in the streets list, so the first Street becomes
                // "street-0".
                road.id = "street-" + (streets.size - 1)
                road.startX = road.startX * vectorScale
                road.endX = road.endX * vectorScale
                road.startZ = road.startZ * vectorScale
                road.endZ = road.endZ * vectorScale
                if (road is LaneArea) {
                    val carStreet: LaneArea = road
                    for (j in carStreet.lanes.indices) {
                        val segment = carStreet.lanes[j]
                        segment.street = carStreet
                        // Only LaneArea streets have lanes; each lane is pointed back at its
                        // street and scaled.
                        segment.setStartPos(segment.getStartPos() * vectorScale)
                        segment.setEndPos(segment.getEndPos() * vectorScale)
                    }
                }
            } else if (road is Avenue) {
                avenues.add(road)
                road.id = "avenue-" + (avenues.size - 1)
                road.startX = road.startX * vectorScale
                road.endX = road.endX * vectorScale
                road.startZ = road.startZ * vectorScale
                road.endZ = road.endZ * vectorScale
                road.setLimitX(road.getLimitX() * vectorScale)
                road.setLimitZ(road.getLimitZ() * vectorScale)
            }
        }
        for (intersection in intersections) {
            // streetIndex and avenueIndex index the streets and avenues lists filled above, so the
            // road loop must run first. An index out of range throws.
            val street = streets.get(intersection.streetIndex)
            val avenue = avenues.get(intersection.avenueIndex)
            street.intersections.add(intersection)
            avenue.intersections.add(intersection)
            intersection.street = street
            intersection.avenue = avenue
        }
    }

    public fun isActorAttached(actor: LandscapeActor): Boolean {
        val inContainer: Boolean = actor.parent === container
        val contract: Boolean = actors.indexOf(actor) != -1
        if (inContainer != contract) {
            throw RuntimeException("contract broken, actor=" + actor + ", actor.parent=" + actor.parent + ", container=" + container + ", disposed=" + actor.isDisposed())
        }
        return inContainer
    }

    /**
     * @param except location to be excluded, may be undefined
     */
    public fun randomiseGate(except: RoadLocation? = null): WalkerBase {
        val length: Int = gateLocations.size
        // For example, with 3 gates and nextFloat 0.7 the index is 2; if gate 2 is except, it
        // wraps to 0. With a single gate, except can still be returned. An empty list throws.
        var index: Int = (Random.nextFloat() * length).toInt()
        if (gateLocations[index] === except) {
            index = (index + 1) % length
        }
        return gateLocations[index]
    }

    public fun removeActor(actor: LandscapeActor) {
        // The actor is taken out of the container only if it is still a child there.
        if (container === actor.parent) {
            container.removeChild(actor)
        }
        actor.onDisposed.remove(actorDisposedListener)
        val index = actors.indexOf(actor)
        if (index != -1) {
            actors.removeAt(index)
        } else {
            // A missing actor only logs a warning; the controllers are still told to drop it.
            Logger.warn("actor not found in myActors, name=" + actor.name)
        }
        // A Car needs vehiclesController; if it is null, checkNotNull throws.
        if (actor is Man) menController.removeMan(actor) else if (actor is Car) checkNotNull(vehiclesController).removeCar(actor)
    }

    public fun removeBench(bench: Bench) {
        if (bench is SideBench) sideBenches.remove(bench)
        benches.remove(bench)
    }

    public fun addActor(actor: LandscapeActor) {
        // An actor already in the list throws instead of being added twice.
        if (detaching) throw RuntimeException("addActor() called while detaching")
        if (actors.indexOf(actor) != -1) {
            throw RuntimeException("WelriVex.addActor(), actor is already added, skipped")
        }
        actors.add(actor)
        container.addChild(actor)
        if (actor is Man) {
            menController.addMan(actor)
        } else if (actor is Car) {
            // createVehiclesController returns null in the base class, so adding a Car without an
            // override throws here.
            checkNotNull(vehiclesController).addCar(actor)
        }
        actor.onDisposed.add(actorDisposedListener)
    }

    public fun addBench(bench: Bench) {
        if (bench is SideBench) {
            sideBenches.add(bench)
        }
        benches.add(bench)
    }

    public fun addLocation(location: WalkerBase) {
        locations.add(location)
        registerLocation(location)
    }

    override fun doAfterAttach() {
        // The context, motion layer and traffic side are set up whether or not an armature factory
        // exists.
        ActorUtil.initContainer(container)
        val view = this.view
        creatureContext = StreetCreatureContext(this)
        motionLayer = MotionLayer(view)
        updateTrafficSide()
        // Without an armature factory the stage motion subscription and all controllers are skipped,
        // and doDetach has no menController to dispose.
        if (armatureFactory == null) return
        // menController is assigned only here, so it stays uninitialized when armatureFactory is
        // null.
        menController = createMenController()
        // startMenu and startVehicles are shared across instances and reset in debug builds.
        if (startMenu) menController.start()
        vehiclesController = createVehiclesController()
        if (startVehicles) vehiclesController?.start()
        if (createControllers) {
            catSpawner = CatSpawner(this).also { it.start() }
            dogSpawner = DogSpawner(this).also { it.start() }
            bikeSpawner = BikeSpawner(this).also { it.start() }
            // The motorbike and ghost factories may return null, so those controllers are started
            // with safe calls.
            motorbikeSpawner = createMotorbikeSpawner()
            motorbikeSpawner?.start()
            womanSpawner = WomanSpawner(this).also { it.start() }
            ghostsController = createGhostsController()
            ghostsController?.start()
        }
        cafe?.updateVases()
        // The tap subscription is made last, once the controllers exist.
        view.landscape.requireStage().onMotion.subscribe(::onStageMotion)
    }

    override fun doDetach() {
        detaching = true
        // Actors are removed while the controllers still exist, because removeActor hands men and
        // cars to them.
        removeAllActors()
        cafe?.releaseChairs()
        // The check covers the case where attach returned early without an armature factory.
        if (::menController.isInitialized) menController.dispose()
        vehiclesController?.stop()
        vehiclesController = null
        catSpawner?.stop()
        catSpawner = null
        dogSpawner?.stop()
        dogSpawner = null
        bikeSpawner?.stop()
        bikeSpawner = null
        motorbikeSpawner?.stop()
        motorbikeSpawner = null
        womanSpawner?.stop()
        womanSpawner = null
        ghostsController?.stop()
        ghostsController = null
        motionLayer?.dispose()
        motionLayer = null
        view.landscape.requireStage().onMotion.unsubscribe(::onStageMotion)
        detaching = false
    }

    override fun doDispose() {
        locationsById.clear()
        gateLocations.clear()
        for (o in extraObjects) {
            o.clearAll()
        }
        cafe?.stop()
        cafe = null
        armatureFactory?.dispose()
        armatureFactory = null
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        updateTrafficSide()
    }

    public fun addGateLocation(location: WalkerBase) {
        gateLocations.add(location)
        registerLocation(location)
    }

    public fun registerLocation(location: RoadLocation) {
        // A location with a null locationId makes checkNotNull throw.
        locationsById.put(checkNotNull(location.locationId), location)
    }

    open protected fun createGhostsController(): GhostsController? {
        // The base version reports an error and returns null, so no ghost controller is started.
        ErrorReporter.report(IllegalStateException("doCreateGhostsController() not implemented"))
        return null
    }

    public fun removeAllActors() {
        // The loop runs once per actor it started with and always takes the last one. The size
        // check requires each removeActor to drop exactly one entry.
        for (i in 0 until actors.size) {
            val actor = actors.get(actors.size - 1)
            if (actor.isDisposed()) {
                Logger.warn("actor is disposed, actor=" + actor)
            }
            val size1 = actors.size
            removeActor(actor)
            if (size1 - 1 != actors.size) {
                throw RuntimeException("unexpected actors count on dispose")
            }
            actor.dispose()
        }
        actors.clear()
    }

    public fun findStreetAt(x: Float): Street? {
        for (road in roads) {
            if (road is Street) {
                // A street matches when x lies between endZ and startZ, for example startZ 100,
                // endZ 40 and x 60. A street whose startZ is below its endZ never matches.
                if (x <= road.startZ && x >= road.endZ) {
                    return road
                }
            }
        }
        return null
    }

    /** Empties the street: every actor on it leaves and is disposed. */
    public fun reset() {
        removeAllActors()
    }

    public fun findLocationById(id: String): RoadLocation? {
        return locationsById.get(id)
    }

    public fun hasGateLocations(): Boolean {
        return gateLocations.size != 0
    }

    /**
     * Override hooks, called from doAfterAttach, that subclasses use to supply their own
     * controllers.
     */
    protected open fun createMotorbikeSpawner(): SignsController? {
        return SignsController(this)
    }

    protected open fun createVehiclesController(): TrafficManager? {
        return null
    }

    protected open fun createMenController(): MenController {
        return MenController(this)
    }
}
