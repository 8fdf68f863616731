/*
 * Lays out one house area: doInit adds a house scene, a bench and fence and shadow pieces, and
 * doStart registers a gate location, a door spawner and the bench with welriVex. doStart then
 * starts a pedestrian controller that ties the bench, door and gate together. doStart must come
 * after doInit, because it reads house and bench.
 */
package gb

import app.street.DoorSpawner
import app.street.Street
import app.street.WelriVex
import bench.Bench
import parts.StaticLandscapePart
import util.RandomTimer
import yo.lib.mp.gl.landscape.core.LandscapePart

internal class FirstHouseArea(private val welriVex: WelriVex) : LandscapePart() {
  lateinit var house: GarlandDoorScene
  lateinit var bench: Bench
  /**
   * Never assigned here, so it must be set before doInit, which passes it to the Bench and later
   * to the controller.
   */
  lateinit var street: Street
  lateinit var gateLocation: FirstGateLocation
  lateinit var doorLocation: DoorSpawner
  lateinit var menController: PedestrianController

  override fun doInit() {
    val vs = vectorScale
    house = GarlandDoorScene("first_line_house_2", 245f)
    add(house)
    house.setVisible(visible)

    bench = Bench(welriVex, street, "bench1", 245f, 2)
    // The same depth is also the pseudo-z, and the controller routes men to bench.depth and to
    // points one or two units short of it.
    bench.depth = 930.0968f * vs
    bench.setPseudoZ(bench.depth)
    bench.x = (1101 * vs)
    bench.setRange(RandomTimer(170 * vs, 190 * vs))
    add(bench)


    var actor: LandscapePart = StaticLandscapePart("fence2", 245f)
    actor.setPseudoZ(860f * vs)
    add(actor)

    actor = StaticLandscapePart("fence3", 245f)
    actor.setPseudoZ(860f * vs)
    add(actor)

    actor = StaticLandscapePart("fence4", 245f)
    actor.setPseudoZ(974f * vs)
    add(actor)

    actor = StaticLandscapePart("fence5", 245f)
    // fence5 gets no setPseudoZ and keeps the part's default.
    add(actor)

    actor = StaticLandscapePart("shadow", 245f)
    actor.setPseudoZ(852f * vs)
    add(actor)
  }

  override fun doStart() {
    gateLocation = FirstGateLocation(this, "area2")
    welriVex.addGateLocation(gateLocation)

    doorLocation = DoorSpawner(welriVex, house.door, "area2.house.door")
    welriVex.addLocation(doorLocation)

    welriVex.addBench(bench)

    // 860 scaled becomes the controller's baseX, and the first z of the seat walk is drawn from
    // it.
    menController = PedestrianController(street, bench, doorLocation, gateLocation, 860 * vectorScale)
    menController.start()
  }
}
