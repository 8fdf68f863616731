/*
 * Tracks the men added to one street span and the reserved StreetLocations, both kept sorted by x,
 * so new locations land in the widest free gap between startX and endX. Men are dropped by
 * removeMan or automatically when disposed.
 */
package app.streets

import app.street.Street
import app.street.WelriVex
import random.Random
import util.RandomUtils
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import welrivex.man.Man
import kotlin.math.max

class StreetLocations(val welriVex: WelriVex, val street: Street, private val startX: Float, minZ: Float, private val endX: Float, maxZ: Float) {
	private val men: MutableList<Man> = ArrayList<Man>()
	private val reservedLocations: MutableList<StreetLocation> = ArrayList<StreetLocation>()
	private val minZ: Float
	private val maxZ: Float
	@JvmField
	var menCount = 4.5f
	/**
	 * Removes a disposed man from men and unhooks this listener from him.
	 */
	private val manDisposedListener: EventListener<ActorEvent> = EventListener<ActorEvent> { man: ActorEvent? ->
		checkNotNull(man)
		removeMan(man.actor as Man)
	}

	init {
		this.minZ = minZ
		this.maxZ = maxZ
		// Debug pin spans startX to endX at the screen y of minZ.
		if (LocationDebug.isEnabled()) {
			val projector = welriVex.view.getProjector()
			val pointST = checkNotNull(projector).getScreenY(0f, minZ)
			val pin = LocationPin("mark" + startX)
			pin.vectorX = startX / welriVex.getVectorScale()
			pin.vectorY = pointST / welriVex.getVectorScale()
			pin.setPinWidth((endX - startX) / welriVex.getVectorScale())
			welriVex.add(pin)
		}
	}

	// keeps men sorted by x
	private fun insertMan(man: Man) {
		var index = 0
		for ((i, m) in men.withIndex()) {
			// The index ends after the last man with a smaller x, so ties go in front: xs 10, 30,
			// 50 with a new 30 give index 1.
			if (m.x < man.x) index = i + 1
		}
		men.add(index, man)
	}

	// picks a random x inside the widest free gap between men and reserved locations
	private fun findFreeX(): Float {
		var i = 0
		val size = 1000
		var x = startX

		var prevX = x
		var maxGap = 0f
		val manIterator = men.iterator()
		val locationIterator = reservedLocations.iterator()
		var man: Man? = null
		var location: StreetLocation? = null
		while (man != null || location != null || manIterator.hasNext() || locationIterator.hasNext()) {
			// Throws IllegalStateException on the thousandth pass, capping the merge at 999
			// entries.
			check(++i != size)
			if (man == null && manIterator.hasNext()) man = manIterator.next()
			if (location == null && locationIterator.hasNext()) location = locationIterator.next()
			val nextX: Float
			if (man != null) {
				if (location != null) {
					// Two-way merge of the sorted lists; on equal x the location is taken first.
					if (man.x < location.positionX) {
						nextX = man.x
						man = null
					} else {
						nextX = location.positionX
						location = null
					}
				} else {
					nextX = man.x
					man = null
				}
			} else {
				checkNotNull(location)
				nextX = location.positionX
				location = null
			}

			val gapX = nextX - x
			if (gapX > maxGap) {
				// prevX remembers where the widest gap so far begins.
				prevX = x
				maxGap = gapX
			}
			x = nextX
		}
		// Example: startX 0, endX 100 and men at 20 and 70 give gaps of 20 and 50 and an end gap
		// of 30, so x becomes 20 with maxGap 50. An equal end gap loses to the earlier gap.
		val endGap = endX - x
		if (endGap > maxGap) {
			maxGap = endGap
		} else {
			x = prevX
		}

		val projector = welriVex.view.getProjector()
		val st = checkNotNull(projector).getScaleAt(minZ) * 13.65f

		// Keeps st clear of each gap end. With st 5 the example yields 25 to 65, and a gap
		// narrower than 2 × st gives exactly x + st.
		return x + st + Random.nextFloat() * max(0f, maxGap - st * 2)
	}

	fun addMan(man: Man) {
		insertMan(man)
		man.onDisposed.addListener(manDisposedListener)
	}

	fun clearAll() {
		for (man in men) {
			unhookMan(man)
		}
		men.clear()
		reservedLocations.clear()
	}

	fun disposeMen() {
		for (man in men) {
			unhookMan(man)
			// Unhooking first keeps manDisposedListener from calling removeMan and changing men
			// during this loop.
			man.dispose()
		}
		men.clear()
	}

	fun createLocation(): StreetLocation {
		val location = StreetLocation(this)
		// The location is not reserved here; it joins reservedLocations only through onDetached.
		location.positionX = findFreeX()
		location.positionZ = RandomUtils.randomFloat(minZ, maxZ)
		return location
	}

	fun createSpareLocation(): StreetLocation {
		val location = StreetLocation(this)
		location.positionX = findFreeX()
		location.positionZ = RandomUtils.randomFloat(minZ, maxZ)
		return location
	}

	fun releaseLocation(location: StreetLocation) {
		reservedLocations.remove(location)
	}

	fun removeMan(man: Man) {
		unhookMan(man)
		men.remove(man)
	}

	// keeps reserved locations sorted by x
	fun addReservedLocation(newLocation: StreetLocation) {
		var index = 0
		for ((i, location) in reservedLocations.withIndex()) {
			if (location.positionX < newLocation.positionX) index = i + 1
		}
		reservedLocations.add(index, newLocation)
	}

	private fun unhookMan(man: Man) {
		man.onDisposed.removeListener(manDisposedListener)
	}
}
