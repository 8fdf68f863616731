/*
 * Puts a gate walker location at the door's x on the street's maxZ, and the area's controller
 * builds the script for each man who arrives there.
 */
package gb

import app.street.WalkerBase
import script.ScriptBase
import welrivex.man.Man

internal class FirstGateLocation(private val area: FirstHouseArea, id: String) : WalkerBase() {

  /**
   * This reads the area's lateinit house and street, so the area must have run doInit before this
   * is built.
   */
  init {
    locationId = id
    val door = area.house.door
    val road = area.street
    this.road = road
    positionX = door.getPosition().x
    positionZ = road.maxZ
  }

  override fun createManBehavior(man: Man): ScriptBase {
    return area.menController.createManScript(man)
  }

  override fun createScript(man: Man, fromZ: Float): ScriptBase? {
    return null
  }
}
