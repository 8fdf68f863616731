/*
 * A RoadLocation on its area's street whose man behavior starts ManWalkToSpot. Attaching removes
 * it from the area's reserved list, and detaching adds it back, sorted by x.
 */
package app.streets

import script.ScriptBase
import app.street.RoadLocation
import welrivex.man.Man
import welrivex.man.ManScriptBase

class StreetLocation(val area: StreetLocations) : RoadLocation() {
	init {
		road = area.street
	}

	public override fun createManBehavior(man: Man): ScriptBase? {
		return StreetLocationEnter(man, this)
	}

	override fun onAttached() {
		area.releaseLocation(this)
	}

	override fun onDetached() {
		area.addReservedLocation(this)
	}

	private class StreetLocationEnter(man: Man, private val location: StreetLocation) : ManScriptBase(man) {
		override fun doStart() {
			val walk = ManWalkToSpot(location.area, man)
			addBehavior(walk)
		}
	}
}
