/*
 * Lays out a second house area. doInit places a house scene, a bench, a postbox, garden pieces and
 * fences. doStart registers a gate, a door spawner and the bench with welriVex, then builds a
 * pedestrian controller and starts it. doStart reads the house and bench, so it depends on doInit
 * having run first.
 */
package gb

import app.street.DoorSpawner
import app.street.Street
import app.street.WelriVex
import bench.Bench
import parts.StaticLandscapePart
import util.RandomTimer
import yo.lib.mp.gl.landscape.core.LandscapePart

internal class LoungeHouseArea(private val welriVex: WelriVex) : LandscapePart() {
  lateinit var house: BasketDoorScene
  lateinit var bench: Bench
  /**
   * Not assigned here, so it must be set before doInit, which passes it to the Bench.
   */
  lateinit var street: Street
  lateinit var gateLocation: LoungeGateLocation
  lateinit var doorLocation: DoorSpawner
  lateinit var menController: PedestrianController

  override fun doInit() {
    house = BasketDoorScene("first_line_house_3", 245f)
    add(house)
    // Visibility is copied once from the area at init and is not kept in sync afterwards.
    house.setVisible(visible)
    val vs = vectorScale

    bench = Bench(welriVex, street, "loungePlace", 245f, 2)
    bench.depth = 929.0968f * vs
    bench.setPseudoZ(bench.depth)
    bench.x = (1106 * vs)
    bench.setRange(RandomTimer((844 * vs), (873 * vs)))
    add(bench)

    var actor: LandscapePart = StaticLandscapePart("bush2", 245f)
    add(actor)

    // The postbox is a WindFlagScene, while every other piece here is a StaticLandscapePart.
    actor = WindFlagScene("postbox", 245f)
    add(actor)

    actor = StaticLandscapePart("grill", 245f)
    add(actor)

    actor = StaticLandscapePart("pool", 245f)
    add(actor)

    actor = StaticLandscapePart("thuya4", 245f)
    add(actor)

    actor = StaticLandscapePart("thuya5", 245f)
    add(actor)

    actor = StaticLandscapePart("thuya6", 245f)
    add(actor)

    // Fences at 860 or 974 scaled get an explicit pseudo-z, and the rest keep the default.
    actor = StaticLandscapePart("fence6", 245f)
    actor.setPseudoZ(860f * vs)
    add(actor)

    actor = StaticLandscapePart("fence7", 245f)
    actor.setPseudoZ(974f * vs)
    add(actor)

    actor = StaticLandscapePart("fence8", 245f)
    actor.setPseudoZ(860f * vs)
    add(actor)

    actor = StaticLandscapePart("fence9", 245f)
    add(actor)
  }

  override fun doStart() {
    gateLocation = LoungeGateLocation(this, "area3")
    welriVex.addGateLocation(gateLocation)

    doorLocation = DoorSpawner(welriVex, house.door, "area3.house.door")
    welriVex.addLocation(doorLocation)

    welriVex.addBench(bench)

    // start hooks the bench and door listeners; it runs right away, just as in the first area.
    menController = PedestrianController(street, bench, doorLocation, gateLocation, 860 * vectorScale).apply { start() }
  }
}
