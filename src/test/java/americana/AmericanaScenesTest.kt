/*
 * Tests that the americana landscape, loaded through the start code, can play a shot and a track.
 * JUnit makes a new instance for each test, so each test gets a fresh renderer, stage and context.
 * `load` builds the landscape and runs ten frames before the test acts. Each test then inspects
 * the children of `welriVex`'s container. The shot test checks which actors are present, how the
 * walker and biker are built, the cafe's occupied chairs, and that nothing moves afterwards. The
 * track test checks that every vehicle moves or is disposed.
 */
package americana

import app.town.car.BusCar
import app.town.car.TruckCar
import app.town.car.VanCar
import app.town.car.YellowCar
import app.town.vehicle.Vehicle
import cat.Cat
import dog.Dog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.MpPixiRenderer
import stage.WeatherStage
import start.loadThroughStart
import welrivex.man.Man
import welrivex.vehicle.HarleyBehavior
import welrivex.vehicle.VespaBehavior
import yo.lib.mp.gl.landscape.context.LandscapeContext

class AmericanaScenesTest {
    private val renderer = MpPixiRenderer()
    private val stage = WeatherStage(renderer)
    private val context = LandscapeContext(renderer)

    /**
     * The cast fails with a ClassCastException if the start code returns another landscape type.
     * Ten frames of 40 ms advance the landscape 400 ms before any test acts.
     */
    private fun load(): AmericanaLandscape = (loadThroughStart("americana", context, stage, renderer) as AmericanaLandscape).also {
        repeat(10) { renderer.frame(40) }
    }

    @Test
    fun theShotStagesTheStillSceneAndCallsBack() {
        val landscape = load()
        var ready = false
        // `ready` is asserted right after `playShot` returns, so the shot must invoke its callback
        // synchronously.
        landscape.playShot("shot") { ready = true }
        assertTrue(ready)
        val actors = landscape.welriVex.container.children
        // Harley bikes are filtered out here and checked separately below; the set compares
        // classes only, so two actors of one class count once.
        assertEquals(setOf(VespaBehavior::class, TruckCar::class, BusCar::class, VanCar::class, YellowCar::class),
            actors.filter { it is Vehicle && it !is HarleyBehavior }.map { it::class }.toSet())
        assertEquals(1, actors.count { it is Cat })
        val dog = actors.single { it is Dog }
        val walker = actors.filterIsInstance<Man>().single { it.walksDog }
        // The leash line's parent is that very dog, which ties this walker to the single dog in
        // the scene.
        assertTrue(walker.getLeash().line.parent === dog)
        val biker = actors.filterIsInstance<HarleyBehavior>().single()
        assertTrue(biker.children.any { it is Man })
        assertTrue(actors.filterIsInstance<Man>().any { it.body.requireArmature().root.getChildByNameOrNull("BikeSymbol") != null })
        // Exactly two of the cafe's chairs hold an occupant; `cafe` must be non-null or the `!!`
        // throws.
        assertEquals(2, landscape.welriVex.cafe!!.getChairs().count { it.occupant != null })
        // The scene stands still.
        val truck = actors.single { it is TruckCar } as TruckCar
        val x = truck.worldX
        repeat(25) { renderer.frame(40) }
        // A delta of 0 means that after 25 more frames (1 s) the truck's worldX must be exactly
        // unchanged.
        assertEquals(x, truck.worldX, 0f)
    }

    @Test
    fun theTrackSetsTheCarsDriving() {
        val landscape = load()
        landscape.playTrack("track")
        val vehicles = landscape.welriVex.container.children.filterIsInstance<Vehicle>()
        // Harleys are counted here too, since the filter keeps every Vehicle.
        assertEquals(7, vehicles.size)
        val start = vehicles.map { it.worldX }
        repeat(75) { renderer.frame(40) }
        // Each vehicle passes if it was disposed or its worldX differs from its start after 75
        // frames (3 s); its toString labels a failure.
        vehicles.forEachIndexed { i, car -> assertTrue(car.toString(), car.isDisposed || car.worldX != start[i]) }
    }
}
