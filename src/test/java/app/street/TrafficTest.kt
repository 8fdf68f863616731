package app.street

import americana.AmericanaLandscape
import app.town.car.AmbulanceCar
import app.town.car.Car
import app.town.car.LaneArea
import app.town.car.RedCar
import app.welrivex.americana.AmericanaWelriVex
import app.welrivex.americana.RandomCarSpawner
import beacon.BeaconLight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import sound.SoundManager
import stage.WeatherStage
import start.Options
import start.loadThroughStart
import start.takesTapsAlone
import welrivex.man.Man
import welrivex.vehicle.VehicleBehavior
import yo.lib.mp.gl.landscape.context.LandscapeContext
import java.io.File

/** The traffic of the American town's street (id americana), built through the start, loaded and ticked. */
class TrafficTest {
    /**
     * Each frame(40) advances 40 ms, so 25 frames make one second of the street.
     */
    private val renderer = MpPixiRenderer()
    private val played = mutableListOf<String>()
    private lateinit var street: AmericanaWelriVex

    /** A summer evening; without traffic, the street's cars are only those a test places. */
    private fun build(traffic: Boolean = true) {
        val stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        Options(listOf("americana", "--date", "2026-06-21", "--time", "19:00")).applyTo(context)
        // Sounds are only recorded by path here, so a test can check which ones a tap played.
        context.soundManager = object : SoundManager(File("sounds")) {
            override fun playSound(path: String, volume: Float, pan: Float, loops: Int) {
                played.add(path)
            }
        }
        // startVehicles is global; the finally block sets it back to true even when the load
        // throws, so later tests still get their traffic.
        WelriVex.startVehicles = traffic
        try {
            street = (loadThroughStart("americana", context, stage, renderer) as AmericanaLandscape).welriVex
        } finally {
            WelriVex.startVehicles = true
        }
    }

    /**
     * For example, frames(75) runs 1875 frames, 75 s of traffic.
     */
    private fun frames(seconds: Int) = repeat(25 * seconds) { renderer.frame(40) }

    /**
     * The walk goes down the whole display tree under the street's container, so cars nested in
     * inner containers are found too.
     */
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
        // Two frames (80 ms) give every moving car time to move off its recorded x.
        renderer.frame(40)
        renderer.frame(40)
        first.forEachIndexed { i, car ->
            // Each drives the way of its lane: lane 1 to the left, lane 2 to the right (a driver may
            // begin with a stop).
            assertEquals(car.roadSegment!!.getIndex(), car.getDirection())
            // Only cars in state 0 are checked for motion; multiplying by the direction sign makes
            // progress positive in both lanes.
            if (car.getState() == 0) assertTrue((car.worldX - x[i]) * car.getDirectionSign() > 0)
        }
        frames(75)
        // They left at the far end; the traffic brought new cars in.
        assertTrue(first.all { it.isDisposed })
        // A moving car far enough from the end of its lane to come to a stop on it (the traffic's
        // gaps are random: wait for one to drive in).
        val end = street.streets[0].endX
        // This is the distance left to the lane's end. Direction 2 heads for endX, the other for
        // 0; with endX 2000, a car at 1500 heading right has 500 left.
        fun room(car: Car) = if (car.getDirection() == 2) end - car.worldX else car.worldX
        // This waits at most 30 s and stops as soon as a car in state 0 has more than half the
        // street ahead of it.
        repeat(25 * 30) { if (cars().none { it.getState() == 0 && room(it) > end / 2 }) renderer.frame(40) }
        val car = cars().filter { it.getState() == 0 }.maxBy(::room)
        // The point 20 units above the car's origin, in stage coordinates.
        val p = car.container.localToGlobal(PixiPoint(0f, -20f))
        takesTapsAlone(car)
        car.stage.onMotion.dispatch(InteractionEvent("down", p.x, p.y))
        assertTrue(played.any { it.startsWith("yolib/") })
        // The tap brakes it to a pause.
        repeat(25 * 30) { if (car.getState() != 1) renderer.frame(40) }
        assertEquals(1, car.getState())
    }

    @Test
    fun aCarComesToRestBehindAStoppedAmbulanceWhoseBeaconTurns() {
        build(traffic = false)
        val lane = (street.streets[0] as LaneArea).lanes[1]
        random.Random.setSeed(3)
        val front = AmbulanceCar(street).also { it.placeOnLane(false, lane) }
        front.worldX = 900f
        val beacon = front.container.children.filterIsInstance<BeaconLight>().single()
        val angle = beacon.angle
        val rear = RedCar(street).also { it.placeOnLane(false, lane) }
        rear.worldX = 100f
        rear.start()
        frames(30)
        // It stands behind the stopped car, clear of it.
        val x = rear.worldX
        frames(1)
        assertEquals(x, rear.worldX)
        assertEquals(0f, rear.vx)
        assertTrue(front.worldX - rear.worldX > (front.getLength() + rear.getLength()) / 2)
        // The stopped ambulance's beacon turns all the while.
        assertNotEquals(angle, beacon.angle)
    }

    @Test
    fun theTrafficMixHandsOnlyCarsToTheTrafficWhenAnEntrySendsACyclist() {
        build(traffic = false)
        random.Random.setSeed(7)
        val spawner = RandomCarSpawner(street)
        val picked = (1..60).map { spawner.createCar() }
        assertTrue(picked.all { it is Car })
    }

    @Test
    fun motorbikesAndBikesRideByWithTheirRiders() {
        build(traffic = false)
        val before = street.container.children.toSet()
        checkNotNull(street.motorbikeSpawner).spawnOne(false)
        checkNotNull(street.bikeSpawner).spawnOne(true)
        val added = street.container.children - before
        val motorbike = added.filterIsInstance<VehicleBehavior>().single()
        assertTrue(motorbike.children.any { it is Man })
        val rider = added.filterIsInstance<Man>().single { it.bellSounds != null }
        val x = listOf(motorbike.worldX, rider.worldX)
        // The cyclist pedals: his bike pose's clip turns his thighs.
        val thigh = rider.body.requireArmature().requireBone("ThighLeft").sprite!!
        val angle = thigh.rotation
        frames(1)
        assertNotEquals(x[0], motorbike.worldX)
        assertNotEquals(x[1], rider.worldX)
        assertNotEquals(angle, thigh.rotation)
        frames(120)
        assertTrue(motorbike.isDisposed && rider.isDisposed)
    }
}
