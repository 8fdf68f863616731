/*
 * Turns a ManFactory into a train's crew and riders. Both methods set the name, seating,
 * interactivity and direction, then call initAppearance before choosing the Sit armature and
 * starting drinkUp. The engineer comes from the named gentleman template and ignores input.
 * Passengers come from type 6 and stay interactive. Carriage.addPassengers overrides each
 * passenger's direction per seat.
 */
package train

import app.street.MenController as MenDensityController
import curve.CurvePoint
import curve.CurveTable
import welrivex.man.Man
import welrivex.man.ManFactory
import welrivex.man.ManStyle

/**
 * Creates the engineer and the passengers of a train
 */
class PassengerFactory(private val manFactory: ManFactory, private val menDensityController: MenDensityController) {

	fun createEngineer(): Man {
		val man = manFactory.createNamed("gentleman")
		man.name = "engineer"
		man.style = ManStyle.DEFAULT
		man.seated = true
		man.interactive = false
		man.setDirection(1)
		man.initAppearance()
		man.animator.selectArmature("Sit")
		man.animator.playAnimation(0, "drinkUp", false)
		return man
	}

	fun createPassenger(): Man {
		val man = manFactory.createByType(6)
		man.name = "passenger"
		man.seated = true
		man.interactive = true
		man.setDirection(1)
		man.initAppearance()
		man.animator.selectArmature("Sit")
		man.animator.playAnimation(0, "drinkUp", false)
		return man
	}

	/**
	 * Load values lie between 0.083 and 1. PassengerTrain reads them by local hour, for example
	 * 1.0 at 08:00 and from 18:00 through 18:30.
	 */
	companion object {
		// passenger load by local hour of day
		val loadByHour = CurveTable(
			CurvePoint(0.0f, 0.16666667f),   // 00:00
			CurvePoint(1.0f, 0.083333336f),   // 01:00
			CurvePoint(5.0f, 0.083333336f),   // 05:00
			CurvePoint(7.0f, 0.6666667f),   // 07:00
			CurvePoint(8.0f, 1.0f),   // 08:00
			CurvePoint(9.0f, 0.6666667f),   // 09:00

			CurvePoint(10.0f, 0.33333334f),   // 10:00
			CurvePoint(17.0f, 0.5f),   // 17:00

			CurvePoint(18.0f, 1.0f),   // 18:00
			CurvePoint(18.5f, 1.0f),   // 18:30
			CurvePoint(19.0f, 0.75f),   // 19:00

			CurvePoint(22.0f, 0.41666666f),   // 22:00
			CurvePoint(23.0f, 0.16666667f),   // 23:00
		)
	}
}
