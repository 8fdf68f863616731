/*
 * A building that adds a blinking light part named garland when it is built. In buildLights it
 * creates light settings holding two wires and the door. Each instance draws its own start and end
 * hours from ranges that all instances share.
 */
package gb

import app.lighting.LightPart
import util.RandomUtils
import house.Door as DoorActor
import house.Building as HouseActor
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer
import light.LightSettings
import light.LightWindow as LightWire

internal class GarlandHouse(path: String, distance: Float) : HouseActor(path, distance) {
  /**
   * Assigned only in buildLights, so reading it before that throws.
   */
  lateinit var door: DoorActor
  private var garland: LightSettings? = null

  init {
    val glowLight = LightPart("garland")
    glowLight.setDistance(245f)
    glowLight.period = 2000
    glowLight.threshold = 0.1f
    glowLight.speed = 0.5f
    glowLight.setStyle(1)
    add(glowLight)
  }

  override fun buildLights() {
    // A fresh settings object is made on every buildLights call, and the wires and the door below
    // are attached to it.
    garland = LightSettings(this, 2)
    // Each house draws its own hours: on from 6.75 to ~7.17, off from 0 to 0.5 (past midnight), from ranges shared across
    // all instances.
    garland!!.startHour = RandomUtils.next(startHourRange)
    garland!!.endHour = RandomUtils.next(endHourRange)
    garland!!.add(LightWire(garland!!, "w1"))
    garland!!.add(LightWire(garland!!, "w2"))

    door = DoorActor(garland!!)
    door.openSound = "door_open-01"
    door.closeSound = "door_close-03"
    // The door position is given in unscaled units and multiplied by vectorScale, like the area's
    // offsets.
    door.setLocation(PixiPoint((683 * vectorScale), (1119 * vectorScale)))
    door.openTiming.setDuration(120f)
    door.openTiming.setRepeatCount(2)
    garland!!.add(door)
  }

  companion object {
    private val startHourRange = RandomTimer(6.75f, 7.16666666667f)
    private val endHourRange = RandomTimer(0f, 0.5f)
  }
}
