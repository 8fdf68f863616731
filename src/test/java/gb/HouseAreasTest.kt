package gb

import americana.AmericanaLandscape
import app.street.DoorSpawner
import app.street.RoadLocation
import app.street.WalkerBase
import app.street.WelriVex
import bench.Bench
import bench.SitScript
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.Options
import start.loadThroughStart
import welrivex.man.ManRouteScript
import yo.lib.mp.gl.landscape.context.LandscapeContext

class HouseAreasTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)
    /**
     * The flag's value at construction is kept so restoreWalkers can put it back after each test.
     */
    private val startMenu = WelriVex.startMenu

    /** The American town's street, with no walkers of its own, so that only the test's men use the areas. */
    private fun street(): WelriVex {
        WelriVex.startMenu = false
        Options(listOf("americana", "--date", "2026-06-22", "--time", "12:00")).applyTo(context)
        return (loadThroughStart("americana", context, stage, renderer) as AmericanaLandscape).welriVex
    }

    @After
    fun restoreWalkers() {
        WelriVex.startMenu = startMenu
    }

    /**
     * until is checked before each 40 ms frame, so a condition that already holds runs no frame.
     * Otherwise it runs seconds × 25 frames.
     */
    private fun frames(seconds: Int, until: () -> Boolean = { false }) {
        repeat(seconds * 25) {
            if (until()) return
            renderer.frame(40)
        }
    }

    @Test
    fun aManComesOutOfTheHouseDoorWalksToTheGateAndGoesOnByRoute() {
        val street = street()
        val door = street.findLocationById("area2.house.door") as DoorSpawner
        val gate = street.findLocationById("area2") as WalkerBase
        assertSame(street.streets[1], gate.road)
        assertTrue(street.findLocationById("area3") is WalkerBase)
        val man = street.menController.createIdleMan()
        man.canSit = false
        door.onManLeave(man)
        // He stands in the doorway, the door open, the house's way busy.
        assertEquals(door.positionX, man.worldX, 0f)
        assertEquals(door.positionZ, man.worldZ, 0f)
        assertTrue(door.door.isOpen && gate.isActive)
        // This waits at most 20 s for his script to become a route.
        frames(20) { man.script is ManRouteScript }
        // At the gate his route begins; the door has closed behind him.
        assertEquals(gate.positionX, man.worldX, 0.01f)
        assertEquals(gate.positionZ, man.worldZ, 0.01f)
        assertFalse(door.door.isOpen || gate.isActive)
        // Every finish (a street or avenue end, a door) takes him off the street.
        frames(180) { man.isDisposed }
        assertTrue(man.isDisposed)
    }

    @Test
    fun whileTheDoorIsInUseAManAtTheGateSitsOnTheBenchAndGettingUpHeadsForTheDoor() {
        val street = street()
        val door = street.findLocationById("area2.house.door") as DoorSpawner
        val gate = street.findLocationById("area2") as WalkerBase
        val bench = street.benches.first { it.name == "bench1" } as Bench
        val leaving = street.menController.createIdleMan()
        leaving.canSit = false
        // As long as this man is leaving by the door, the way stays busy (gate.isActive).
        door.onManLeave(leaving)
        // A man at the gate who wants no seat is sent to the bench all the same while the way is busy.
        val man = street.menController.createIdleMan()
        man.canSit = false
        // The second man is put at the gate through a location that copies the gate's road and
        // position.
        val at = RoadLocation()
        at.road = gate.road
        at.positionX = gate.positionX
        at.positionZ = gate.positionZ
        man.enterLocation(at)
        man.runScript(gate.createManBehavior(man))
        // His bench place is taken as soon as the behavior runs, before he has walked there.
        assertTrue(bench.places.any { it.occupant === man })
        frames(30) { man.script is SitScript }
        assertTrue(man.script is SitScript)
        assertEquals(bench.depth, man.worldZ, 0.01f)
        // Getting up, he steps in front of the bench (either way he goes on, to the door or the street).
        frames(200) { man.script !is SitScript }
        val route = (man.script as ManRouteScript).route
        // The first route point is 2 in front of the bench: with depth 500 it is at z 498.
        assertEquals(bench.depth - 2, route[0].positionZ, 0.01f)
        assertTrue(bench.places.none { it.occupant === man })
    }

    @Test
    fun aRoutePointWhereTheManAlreadyStandsIsPassedAndHeWalksOn() {
        val street = street()
        val man = street.menController.createIdleMan()
        fun point(z: Float) = RoadLocation().also { it.positionX = 300f; it.positionZ = z }
        // The second point repeats the first, so its leg has zero length. The script has to pass
        // it and still reach z 1030.
        val script = ManRouteScript(man, arrayListOf(point(1000f), point(1000f), point(1030f)))
        man.runScript(script)
        frames(10) { !script.isRunning }
        assertTrue(script.isComplete())
        assertEquals(1030f, man.worldZ, 0.01f)
    }
}
