/*
 * Routes the men around one house. A man from the gate either walks to a bench seat or goes in by
 * the door. A man coming out of the door either sits or leaves through the gate. A seated man
 * either goes back in or leaves along the street. One busy flag is set while door and
 * bench-approach scripts run; it is copied into the gate's isActive and changes the next choices.
 * Bench and door events are only handled after start.
 */
package gb

import app.street.DoorSpawner
import app.street.RoadLocation
import app.street.Street
import app.street.WalkerBase
import bench.Bench
import bench.BenchLocation as BenchSpot
import bench.Bench.Place as Seat
import script.ScriptBase
import script.ScriptParallel
import random.Random
import rs.lib.mp.event.EventListener
import welrivex.man.ManScriptBase
import welrivex.man.Man
import welrivex.man.ManDoorScript
import welrivex.man.ManRouteScript
import core.Logger

internal class PedestrianController(
  private val street: Street,
  val bench: Bench,
  val doorLocation: DoorSpawner,
  private val gateLocation: WalkerBase,
  private val baseX: Float
) {


  /**
   * Change this only through setBusy, so the gate location stays in step with it.
   */
  private var busy = false

  fun createManScript(man: Man): ScriptBase {
    var script: ManScriptBase
    // While busy, a man always goes to the bench, even if he doesn't want a seat; when it is full, he
    // goes in by the door all the same.
    if ((man.wantsSeat && bench.isAvailable() && bench.hasSeats() && Math.random() < 0.5) || busy) {
      // The reservation can still return null, and the man then goes in by the door instead.
      val seat = bench.reserveSeat(man) ?: return buildDoorEntry(man)
      script = buildSeatWalk(seat)
    } else {
      script = buildDoorEntry(man)
    }
    return script
  }

  private fun walkThroughGate(man: Man) {
    // The route comes from the controller reached through the man, and it always starts at the
    // gate location.
    val menController = man.welriVex.menController
    val definedFinish: RoadLocation = menController.chooseRouteFinish(man, gateLocation)
    if (definedFinish === gateLocation) {
      Logger.log("start == finish")
    }
    val route = ArrayList<RoadLocation>()
    menController.streetRouter.findRoute(gateLocation, definedFinish, route)
    val script = ManRouteScript(man, route)
    man.runScript(script)
  }

  private fun setBusy(value: Boolean) {
    // Repeated values are ignored, so when two listeners on one script both call this, the gate is
    // notified only once.
    if (busy == value) return
    busy = value
    notifyStreetBusy()
  }

  private fun notifyStreetBusy() {
    gateLocation.isActive = busy
  }

  /**
   * Start handling bench and door.
   */
  fun start() {
    bench.seatListener = seatListener
    doorLocation.spawnHandler = doorListener
  }

  private val seatListener: Bench.SeatListener = object : Bench.SeatListener {
    override fun onSeat(seat: Seat, man: Man) {
      val script: ScriptBase
      // Half the time, and never while busy, the seated man walks back toward the door and goes
      // in; otherwise he leaves by the street and then through the gate.
      if (Math.random() < 0.5 && !busy) {
        script = buildBenchApproach(seat)
      } else script = buildBenchExit(seat)
      man.runScript(script)
    }
  }

  private val doorListener = object : DoorSpawner.SpawnHandler {
    override fun onSpawn(location: DoorSpawner, man: Man) {
      if (busy) Logger.log("Door is busy")
      doorLocation.door.registerMan(man)
      val script: ScriptBase
      if (man.wantsSeat && bench.isAvailable() && bench.hasSeats() && Math.random() < 0.5) {
        // Unlike createManScript, a failed reservation here throws instead of falling back to
        // another route.
        val seat = checkNotNull(bench.reserveSeat(man))
        script = buildSeatScript(seat)
      } else {
        script = buildGateExit(man)
      }
      // These are added on top of the busy listeners that the builders already attach, and setBusy
      // drops the repeat. For the gate exit, the end listener here may also clear busy if a
      // cancelled script still fires onFinish.
      script.onStart.add(BusyOnStartListener(this@PedestrianController))
      script.onFinish.add(BusyOnEndListener(this@PedestrianController))

      man.runScript(script)
    }
  }

  private fun buildBenchApproach(seat: Seat): ManRouteScript {
    if (busy) Logger.log("Door is busy")
    val man = checkNotNull(seat.man)
    val siteRoadLocation = RoadLocation()
    siteRoadLocation.positionX = (seat.positionX())

    siteRoadLocation.positionZ = bench.depth

    val rl = RoadLocation()
    rl.positionX = (seat.positionX())
    // At the seat's x but two units short of the bench depth, so the man steps away from the bench
    // before he turns toward the door.
    rl.positionZ = (bench.depth - 2)

    val door = doorLocation.door
    // Its x lands within one door width of the door: with door x 100, width 10 and a draw of 0.2,
    // x = 100 + 20 * 0.3 = 106. Its z is not set here.
    val rl2 = RoadLocation()
      // (0.5 - random) allows a little offset to left and right
    rl2.positionX = (door.getPosition().x + door.width * 2 * (0.5 - Math.random())).toFloat()

    val points = ArrayList<RoadLocation>()
    points.add(siteRoadLocation)
    points.add(rl)
    points.add(rl2)
    val script = ManRouteScript(man, points)
    // If the walk ends without being cancelled, the man then goes in through the door.
    script.finishListener = ScriptFinishListener(man, this)
    script.onStart.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(true)
      }
    })
    script.onFinish.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(false)
      }
    })
    return script
  }

  private fun buildBenchExit(seat: Seat): ManRouteScript {
    val man = checkNotNull(seat.man)
    val door = doorLocation.door
    val siteRoadLocation = RoadLocation()
    siteRoadLocation.positionX = seat.positionX()
    siteRoadLocation.positionZ = bench.depth

    val rl = RoadLocation()
    rl.positionX = seat.positionX()
    rl.positionZ = bench.depth - 2

    val rl2 = RoadLocation()
      // (0.5 - random) allows a little offset to left and right
    rl2.positionX = (door.getPosition().x + door.width * 2 * (0.5f - Math.random())).toFloat()

    val rl3 = RoadLocation()
    // The last point joins the street at its interpolated z, and the gate route continues from
    // there.
    rl3.road = street
    rl3.positionZ = street.interpolateZ()

    val points = ArrayList<RoadLocation>()
    points.add(siteRoadLocation)
    points.add(rl)
    points.add(rl2)
    points.add(rl3)

    val script = ManRouteScript(man, points)
    // This exit never sets busy, and a cancelled walk skips the route through the gate.
    script.finishListener = object : ScriptBase.ActorCallbackListener {
      override fun onFinish(s: ScriptBase) {
        if (s.isCancelled) return
        walkThroughGate(man)
      }
    }
    return script
  }

  private fun buildGateExit(man: Man): ScriptBase {
    if (busy) Logger.log("Door is busy")

    val script = ManDoorScript(man, doorLocation)
    script.setMode(4)
    // The target x is baseX, the same value that seeds the first z of the seat walk.
    script.targetX = baseX
    script.onStart.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(true)
      }
    })
    script.onFinish.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        // A cancelled exit returns here without clearing busy and without routing the man on.
        if (event.script.isCancelled) return
        setBusy(false)
        walkThroughGate(man)
      }
    })
    return script
  }

  private fun buildSeatScript(seat: Seat): ScriptParallel {
    if (busy) Logger.log("Door is busy")
    val man = checkNotNull(seat.man)
    // The door script and the walk run side by side in one parallel script, and only the door part
    // sets busy.
    val result = ScriptParallel()
    val door = ManDoorScript(man, doorLocation)
    door.setMode(4)
    // Here the target x is bench.depth, where buildGateExit uses baseX.
    door.targetX = bench.depth
    door.onStart.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(true)
      }
    })
    door.onFinish.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(false)
      }
    })
    result.add(door)
    val site = RoadLocation()
    site.positionX = seat.positionX()

    val path = ArrayList<RoadLocation>()
    path.add(site)
    path.add(BenchSpot(null, seat))
    val walk = ManRouteScript(man, path)
    walk.initialized = true
    result.add(walk)
    return result
  }

  private fun buildSeatWalk(seat: Seat): ManRouteScript {
    val man = checkNotNull(seat.man)
    val minZ = 20f
    val path = ArrayList<RoadLocation>()
    var rl = RoadLocation()
    // With baseX 860 and nextFloat 0.5, z = 860 + 20 + 10 = 890.
    rl.positionZ = (baseX + minZ + Random.nextFloat() * minZ)
    path.add(rl)

    rl = RoadLocation()
    rl.positionX = (seat.positionX())
    path.add(rl)

    rl = RoadLocation()
    rl.positionZ = (bench.depth - 1)
    path.add(rl)

    path.add(BenchSpot(null, seat))
    val result = ManRouteScript(man, path)
    // No busy listeners are attached, so walking from the gate to a seat never changes busy.
    result.initialized = true
    return result
  }

  private fun buildDoorEntry(man: Man): ManDoorScript {
    if (busy) Logger.log("Door is busy")
    val script = ManDoorScript(man, doorLocation)
    // Busy stays set from start to finish, and there is no check for cancellation as there is in
    // buildGateExit.
    script.setMode(3)
    script.onStart.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(true)
      }
    })
    script.onFinish.add(object : EventListener<ScriptBase.ScriptEvent> {
      override fun onEvent(event: ScriptBase.ScriptEvent) {
        setBusy(false)
      }
    })
    return script
  }

  private class BusyOnStartListener(private val myController: PedestrianController) : EventListener<ScriptBase.ScriptEvent> {
    override fun onEvent(event: ScriptBase.ScriptEvent) {
      myController.setBusy(true)
    }
  }

  private class BusyOnEndListener(private val myController: PedestrianController) : EventListener<ScriptBase.ScriptEvent> {
    override fun onEvent(event: ScriptBase.ScriptEvent) {
      myController.setBusy(false)
    }
  }

  private class ScriptFinishListener(private val man: Man, private val myController: PedestrianController) : ScriptBase.ActorCallbackListener {

    /**
     * Runs only after an uncancelled bench approach, and the door entry it starts carries no busy
     * listeners.
     */
    override fun onFinish(s: ScriptBase) {
      if (s.isCancelled) return
      val r = ManDoorScript(man, myController.doorLocation)
      r.setMode(3)
      man.runScript(r)
    }
  }
}
