/*
 * Gives each passenger train a body color picked once from a weighted palette, a coin-flip
 * brightPassenger flag, and a passenger load that updatePassengerLoad draws from the hourly curve
 * with random deviations.
 */
package train

import kotlin.random.Random
import core.Logger
import math.MathUtils
import util.WeightedList
import yo.lib.mp.gl.landscape.core.LandscapeView

class PassengerTrain(landscapeView: LandscapeView) : Train(landscapeView, "passenger") {
	private val colorPalette = WeightedList(arrayOf(
		Pair(0.1f, 0x7C3131),
		Pair(0.3f, 0x385675),
		Pair(0.6f, 0x517840)
	))
	var bodyColor = -1
	val brightPassenger = Random.nextFloat() < .5f

	var passengerLoad = 0f
		private set

	init {
		Logger.log("testColorIndex="+(instanceCount % TerrainPalette.palette.size))
		instanceCount++
	}

	fun updatePassengerLoad() {
		if (bodyColor == -1) bodyColor = colorPalette.pick()
		val localRealHour = context.moment.getLocalRealHour()
		passengerLoad = PassengerFactory.loadByHour.valueAt(localRealHour) as Float
		// random deviation from the hourly curve
		if (passengerLoad < 0.5f) {
			// Both rolls can apply. A curve value of 0.3 doubles to 0.6 with chance 0.2, and with
			// chance 0.1 it is then set to 1.
			if (Random.nextFloat() < 0.2f) passengerLoad *= 2f
			if (Random.nextFloat() < 0.1f) passengerLoad = 1f
		}
		else {
			if (Random.nextFloat() < 0.2f) passengerLoad /= 2f
			if (Random.nextFloat() < 0.1f) passengerLoad = 0.1f
		}
		passengerLoad = MathUtils.min(1.0f, passengerLoad)
	}

	companion object PassengerTrainCompanion {
		private var instanceCount = 0
	}
}
