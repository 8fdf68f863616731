package app.street

import app.town.car.Car
import app.town.car.AmbulanceCar
import app.town.car.LaneArea
import app.town.car.RedCar
import app.welrivex.americana.RandomCarSpawner
import welrivex.man.Man
import welrivex.vehicle.VehicleBehavior
import beacon.BeaconLight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import projection.Projector
import rs.lib.mp.pixi.Behavior
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.task.Task
import sound.SoundManager
import stage.WeatherStage
import start.PlainLandscape
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset

/** Cars of the American town's mix on its crossing street, run by the traffic manager, loaded and ticked. */
class TrafficTest {
    /** The American town street's car lanes and walk street, with its traffic. */
    class TrafficStreet : WelriVex("welriVex") {
        private lateinit var task: TownAssetLoadTask

        override fun doCreatePreloadTask(): Task = TownAssetLoadTask(context).also { task = it }

        override fun doStart() {
            actorsSpriteTree = task.spriteTree
            roadsLoader = task.armatureFactory
            val lanes = arrayOf(RoadSegment(1, 831f, 831f), RoadSegment(2, 800f, 800f))
            initRoadNetwork(arrayOf(LaneArea(0f, 1200f, 831f, 810f, lanes), Street(0f, 1200f, 852f, 860f)), arrayOf())
        }

        override fun createVehiclesController(): TrafficManager = TrafficManager(this).also { it.factory = RandomCarSpawner(this) }
    }

    private val renderer = MpPixiRenderer()
    private val played = mutableListOf<String>()
    private lateinit var street: TrafficStreet

    private fun build() {
        val stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        context.moment.setTimeMs(LocalDateTime.of(2026, 6, 21, 19, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
        context.weather.temperature.value = 20f
        context.soundManager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) {
                played.add(path)
            }
        }
        context.apply(LandscapeContextDelta.everything())
        val landscape = PlainLandscape("traffic", "landscape/share/town/actors", context) { TrafficStreet().also { street = it } }
        stage.layers.landscape.addChild(landscape.view)
        landscape.init()
        // The street's depths seen at about their own size.
        landscape.view.setProjector(Projector(820f, 0f, 0f))
        landscape.setSize(800f, 600f)
        val load = landscape.createLoadTask()
        // The walkers of the street are not part of its traffic.
        WelriVex.startMenu = false
        try {
            load.start()
            while (load.isRunning) renderer.frame(40)
        } finally {
            WelriVex.startMenu = true
        }
        assertTrue(load.isSuccess)
    }

    private fun cars(): List<Car> {
        val result = mutableListOf<Car>()
        fun walk(d: DisplayObject) {
            if (d is Car) result.add(d)
            if (d is DisplayObjectContainer) d.children.forEach { walk(it) }
        }
        walk(street.container)
        return result
    }

    @Test
    fun carsDriveAlongTheirLanesLeaveAtTheFarEndAndHootOnATap() {
        build()
        val first = cars()
        assertTrue(first.isNotEmpty())
        val x = first.map { it.worldX }
        renderer.frame(40)
        renderer.frame(40)
        first.forEachIndexed { i, car ->
            // Each drives the way of its lane: lane 1 to the left, lane 2 to the right.
            assertEquals(car.roadSegment!!.getIndex(), car.getDirection())
            assertTrue((car.worldX - x[i]) * car.getDirectionSign() > 0)
        }
        repeat(25 * 75) { renderer.frame(40) }
        // They left at the far end; the traffic brought new cars in.
        assertTrue(first.all { it.isDisposed })
        // A moving car far enough from the end of its lane to come to a stop on it.
        val car = cars().filter { it.getState() == 0 }.maxBy { if (it.getDirection() == 2) 1200f - it.worldX else it.worldX }
        val p = car.container.localToGlobal(PixiPoint(0f, -20f))
        car.stage.onMotion.dispatch(Behavior("down", p.x, p.y))
        assertTrue(played.any { it.startsWith("yolib/") })
        // The tap brakes it to a pause.
        repeat(25 * 10) { renderer.frame(40) }
        assertEquals(1, car.getState())
    }

    @Test
    fun aCarComesToRestBehindAStoppedAmbulanceWhoseBeaconTurns() {
        WelriVex.startVehicles = false
        try {
            build()
        } finally {
            WelriVex.startVehicles = true
        }
        val lane = (street.streets[0] as LaneArea).lanes[1]
        random.Random.setSeed(3)
        val front = AmbulanceCar(street).also { it.placeOnLane(false, lane) }
        front.worldX = 900f
        val beacon = front.container.children.filterIsInstance<BeaconLight>().single()
        val angle = beacon.angle
        val rear = RedCar(street).also { it.placeOnLane(false, lane) }
        rear.worldX = 100f
        rear.start()
        repeat(25 * 30) { renderer.frame(40) }
        // It stands behind the stopped car, clear of it.
        val x = rear.worldX
        repeat(25) { renderer.frame(40) }
        assertEquals(x, rear.worldX)
        assertEquals(0f, rear.vx)
        assertTrue(front.worldX - rear.worldX > (front.getLength() + rear.getLength()) / 2)
        // The stopped ambulance's beacon turns all the while.
        assertNotEquals(angle, beacon.angle)
    }

    @Test
    fun theTrafficMixHandsOnlyCarsToTheTrafficWhenAnEntrySendsACyclist() {
        build()
        random.Random.setSeed(7)
        val spawner = RandomCarSpawner(street)
        val picked = (1..60).map { spawner.createCar() }
        assertTrue(picked.all { it is Car })
    }

    @Test
    fun motorbikesAndBikesRideByWithTheirRiders() {
        WelriVex.startVehicles = false
        try {
            build()
        } finally {
            WelriVex.startVehicles = true
        }
        val before = street.container.children.toList()
        checkNotNull(street.signsController).spawnOne(false)
        checkNotNull(street.trafficLightsController).spawnOne(true)
        val added = street.container.children - before.toSet()
        val motorbike = added.filterIsInstance<VehicleBehavior>().single()
        assertTrue(motorbike.children.any { it is Man })
        val rider = added.filterIsInstance<Man>().single { it.bellSounds != null }
        val x = listOf(motorbike.worldX, rider.worldX)
        repeat(25) { renderer.frame(40) }
        assertNotEquals(x[0], motorbike.worldX)
        assertNotEquals(x[1], rider.worldX)
        repeat(25 * 120) { renderer.frame(40) }
        assertTrue(motorbike.isDisposed && rider.isDisposed)
    }
}
