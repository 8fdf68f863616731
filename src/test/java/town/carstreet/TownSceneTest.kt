package town.carstreet

import app.landscape.town.WelriVexLandscape
import egghunt.EggView
import start.loadThroughStart
import app.street.DoorLocation
import app.town.car.AmbulanceCar
import app.town.car.BusCar
import app.town.car.Car
import app.town.car.OptionalTruckCar
import app.town.car.PoliceCar
import app.town.car.RedCar
import app.town.car.TruckCar
import app.town.car.VanCar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.Options
import start.uncoveredPoints
import welrivex.man.Man
import yo.lib.mp.gl.landscape.context.LandscapeContext

/** The town street (TownScene) built through the start (id town), loaded and ticked. */
class TownSceneTest {
    private val renderer = MpPixiRenderer()
    /**
     * Built on first use. JUnit 4 makes a new instance per test, so each test gets its own seeded
     * street.
     */
    private val landscape: WelriVexLandscape by lazy {
        // The seed is set before anything draws a random number, so the layout repeats.
        random.Random.setSeed(8)
        // The street's men and cars start (another test may have turned them off).
        app.street.WelriVex.startMenu = true
        app.street.WelriVex.startVehicles = true
        val stage = WeatherStage(renderer)
        val context = LandscapeContext(renderer)
        Options(listOf("town", "--time", "19:00")).applyTo(context)
        loadThroughStart("town", context, stage, renderer) as WelriVexLandscape
    }

    private fun frames(n: Int) = repeat(n) { renderer.frame(40) }

    @Test
    fun laysOutItsStreetWhereMenAndCarsMove() {
        val street = landscape.welriVex
        assertEquals(listOf(6, 4, 22), listOf(street.streets.size, street.avenues.size, street.intersections.size))
        assertEquals(listOf(0, 3, 4), street.carStreetIndices)
        // The gates stand at the doors of the first line, and are the first lane's stops.
        val scale = street.vectorScale
        // Gate positions are in vector units, times the street's scale.
        assertEquals(listOf(94f, 180f, 450f, 813f, 908f, 1064f).map { it * scale }, street.gateLocations.map { it.positionX })
        assertTrue(street.gateLocations.all { it is DoorLocation })
        assertEquals(street.gateLocations, (street.streets[0] as app.town.car.LaneArea).lanes[0].locations)
        val cafe = checkNotNull(street.cafe)
        assertEquals(3, cafe.getChairCount())

        // Men and cars come onto the street and move along it.
        val last = HashMap<Any, Float>()
        val moved = HashSet<Class<*>>()
        // 30 seconds, sampled once a second.
        repeat(30) {
            frames(25)
            for (actor in street.container.children.filter { it is Man || it is Car }) {
                val x = (actor as rs.lib.mp.gl.actor.ActorBase).worldX
                // Only actors seen in an earlier sample can count as moved.
                if (last.containsKey(actor) && last[actor] != x) moved.add(if (actor is Man) Man::class.java else Car::class.java)
                last[actor] = x
            }
        }
        assertEquals(setOf(Man::class.java, Car::class.java), moved)
        assertTrue(street.container.children.filterIsInstance<Man>().none { it.worldX.isNaN() })
    }

    @Test
    fun menWhoWalkIntoADoorLeaveTheStreet() {
        val street = landscape.welriVex
        val doors = street.gateLocations.map { it as DoorLocation }
        // A door stays open while a man passes: for its quarter turn (0.75 s at its 120 degrees a second) or more.
        val open = HashMap<DoorLocation, Int>()
        val spans = ArrayList<Int>()
        repeat(25 * 180) {
            frames(1)
            // Open frames are counted per door; a span is kept only when the door closes, so doors
            // still open at the end add none.
            for (door in doors) if (door.door.isOpen) open.merge(door, 1, Int::plus) else open.remove(door)?.let { spans.add(it) }
        }
        // A quarter turn at 120 degrees a second takes 0.75 s, 18.75 frames, so at least 18 whole
        // frames.
        assertTrue("$spans", spans.isNotEmpty() && spans.min() >= 18)
        assertTrue(doors.sumOf { it.door.enteredCount } > 0)
        // Nobody is left standing in a doorway.
        val standing = street.container.children.filterIsInstance<Man>()
            .filter { man -> man.isIdle && doors.any { it.positionX == man.worldX } }
        assertEquals(emptyList<Man>(), standing)
    }

    @Test
    fun theFarBackStreetPassesBehindTheFirstLine() {
        val street = landscape.welriVex
        val children = street.container.children
        val house = street.container.getChildByName("first_line_house_6") as DisplayObjectContainer
        val body = DisplayBounds.compute(house)
        val far = listOf(1130f, 1150f).map { it * street.vectorScale }
        var behind = 0
        var waited = 0
        while (behind < 25 && waited++ < 25 * 300) {
            frames(1)
            // Its cars and men in front of the house's width are drawn before the house, under its top.
            for (actor in children.filterIsInstance<rs.lib.mp.gl.actor.ActorBase>().filter { it.worldZ in far }) {
                val drawn = DisplayBounds.compute(actor)
                // Actors not wholly within the house's width are skipped.
                if (actor.x + drawn.x < house.x + body.x || actor.x + drawn.x + drawn.width > house.x + body.x + body.width) continue
                assertTrue(children.indexOf(actor) < children.indexOf(house))
                // With y growing downward, the actor's top must be at or below the house's top.
                assertTrue("${actor.y + drawn.y} above ${house.y + body.y}", actor.y + drawn.y >= house.y + body.y)
                behind++
            }
        }
        // One frame may add several: the count passes 25 rather than stops on it.
        assertTrue("$behind", behind >= 25)
    }

    @Test
    fun egg6OfTheHuntPeeksOutOfTheFourthHousesRoof() {
        // This uses its own context and stage and a second town, not the shared one.
        val context = LandscapeContext(renderer)
        Options(listOf("town", "--date", "2026-04-05", "--egg-hunt")).applyTo(context)
        val town = loadThroughStart("town", context, WeatherStage(renderer), renderer) as WelriVexLandscape
        val secondLine = town.welriVex.container.parent!!.getChildByName("secondLine") as DisplayObjectContainer
        val egg = secondLine.getChildAt(0) as EggView
        assertEquals(6, egg.egg.id)
        // At least one of the 49 sampled points of the egg is left uncovered.
        assertTrue(uncoveredPoints(egg) > 0)
    }

    @Test
    fun picksCarsByTheirWeights() {
        val factory = WeightedCarStreet(landscape.welriVex)
        val counts = HashMap<Class<*>, Int>()
        val n = 1500
        repeat(n) {
            val car = factory.createCar()
            counts.merge(car.javaClass, 1, Int::plus)
            car.dispose()
        }
        // Weights over their total 0.9: standard 0.2 + 0.02 (the street's basic car); police 0.2 + 0.01;
        // truck 0.1; optional truck 0.01; van 0.1; bus 0.2 + 0.05 (with the police flag); ambulance 0.01.
        val expected = mapOf(RedCar::class.java to 0.22f, PoliceCar::class.java to 0.21f, TruckCar::class.java to 0.1f,
            OptionalTruckCar::class.java to 0.01f, VanCar::class.java to 0.1f, BusCar::class.java to 0.25f,
            AmbulanceCar::class.java to 0.01f)
        // Equal keys mean no other type came and each came at least once.
        assertEquals(expected.keys, counts.keys)
        for ((type, weight) in expected) {
            // For example, the bus share is 0.25 / 0.9 ≈ 0.278, so a measured 0.243 to 0.313
            // passes.
            assertEquals(type.simpleName, weight / 0.9f, (counts[type] ?: 0) / n.toFloat(), 0.035f)
        }
    }

    @Test
    fun aFigureComesOutOnTheCafeBalconyAndGoesBackIn() {
        val house = landscape.houseLine1.cafeHouse
        fun figures() = house.container.children.filterIsInstance<Man>()
        assertTrue(figures().isEmpty())
        // Its timer runs from the start: a figure comes out on its own within its 1 to 600 s.
        var waited = 0
        // This waits up to 600 s, one frame at a time.
        while (figures().isEmpty() && waited++ < 25 * 600) frames(1)
        assertEquals(1, figures().size)
        // A spawn asked for ("r") while it is out does not stack figures.
        landscape.rootPart.specialEvent("r")
        landscape.rootPart.specialEvent("r")
        val figure = figures().single()
        // Being the first child, the figure is drawn behind the rest of the house.
        assertSame(figure, house.container.getChildAt(0))
        assertEquals(40f * house.vectorScale, figure.worldX)
        frames(10)
        assertTrue(figure.body.isEnabled)
        // 61 s later the figure is gone.
        frames(25 * 61)
        assertTrue(figure.isDisposed)
        // The balcony's timer re-arms at 1 to 600 s, so the next figure may already be out: one at most.
        assertTrue(figure !in figures() && figures().size <= 1)
    }

    @Test
    fun theDrawnDoorsStandAtTheirDoors() {
        val line = landscape.houseLine1
        val houses = listOf(line.shopHouse.door to line.shopHouse, line.apartmentHouse.door to line.apartmentHouse, line.cafeHouse.door to line.cafeHouse,
            line.houseFour.door to line.houseFour, line.houseFive.door to line.houseFive, line.houseSix.door to line.houseSix).toMap()
        for (gate in landscape.welriVex.gateLocations.map { it as DoorLocation }) {
            // A gate whose door belongs to none of the six houses fails here.
            val house = houses.getValue(gate.door)
            val door = house.container.getChildByName("door")
            // The house's drawn door is centred where men go in, inside one piece of its body (not in a gap between them).
            assertEquals(house.name, gate.positionX, house.container.x + door.x + door.width / 2, 0.01f)
            val body = house.container.getChildByName("body")
            // A body with children is split into pieces offset by the body's position; any other
            // body is one piece.
            val pieces = (body as? DisplayObjectContainer)?.children?.map { rs.lib.mp.pixi.Rectangle(body.x + it.x, body.y + it.y, it.width, it.height) }
                ?: listOf(rs.lib.mp.pixi.Rectangle(body.x, body.y, body.width, body.height))
            // The whole door rectangle must lie inside a single piece.
            assertTrue(house.name, pieces.any { door.x >= it.x && door.x + door.width <= it.x + it.width && door.y >= it.y && door.y + door.height <= it.y + it.height })
        }
    }
}
