/*
 * Spawns passing scooters and motorbikes on the street. shouldSpawn allows spawning only between
 * hours 7 and 24 outside winter, and getSpawnCount gives one vehicle on about a tenth of checks.
 * Each spawn picks an index by weights, builds the vehicle with a seated driver and maybe a
 * passenger, sets up its behavior from the edge flag, and starts it. The companion assigns the two
 * indexes from a counter that also sizes weights.
 */
package app.street

import util.RandomTimer
import random.Random
import util.RandomUtils.pickWeightedIndex
import app.armature.Armature
import welrivex.man.GentlemanBody
import welrivex.man.Man
import welrivex.man.ManBody
import welrivex.man.ManFactory as ManCreator
import welrivex.man.ManState
import welrivex.vehicle.HarleyBehavior
import welrivex.vehicle.VehicleBehavior
import welrivex.vehicle.VespaBehavior

class SignsController(welriVex: WelriVex) : SpawnScheduler(welriVex) {
    /**
     * Sized by indexCounter, which is 2 once the companion has assigned both indexes; entry i is
     * the weight of vehicle i.
     */
    @JvmField
    var weights = FloatArray(indexCounter)

    init {
        interval = INTERVAL
        weights[FIRST_INDEX] = 0.9f
        weights[SECOND_INDEX] = 0.1f
    }

    override fun shouldSpawn(): Boolean {
        val localRealHour = welriVex.getContext().moment.getLocalRealHour()
        val seasonId: String? = welriVex.getContext().getSeasonProvider().getSeasonId()
        // Both bounds are strict, so hour 7.0 itself is excluded; a null season id passes the
        // winter check.
        return localRealHour > 7.0f && localRealHour < 24.0f && seasonId != "winter"
    }

    override fun spawn(fromEdge: Boolean) {
        // createVehicle turns any index other than SECOND_INDEX into a scooter.
        val vehicle = createVehicle(pickWeightedIndex(weights))
        vehicle.setupBehavior(fromEdge)
        vehicle.start()
    }

    /**
     * Random.nextFloat() below 0.1 gives one vehicle, otherwise none.
     */
    override fun getSpawnCount(): Int = if (Random.nextFloat() < 0.1) 1 else 0

    /** Makes the vehicle of the index (FIRST_INDEX a scooter, SECOND_INDEX a motorbike) for the caller to place. */
    fun spawn(index: Int): VehicleBehavior = createVehicle(index)

    fun createVehicle(i: Int): VehicleBehavior {
        return if (i == SECOND_INDEX) createHarley() else createVespa()
    }

    private fun createHarley(): VehicleBehavior {
        val harley = HarleyBehavior(welriVex)
        harley.setup()
        // The vehicle starts at its default velocity.
        harley.vx = harley.defaultVelocity
        val driver = ManCreator.create(welriVex.creatureContext, "gentleman") as Man
        val driverBody = driver.body as GentlemanBody
        // Riders are not interactive, not clipped to the street and have no projector; they share
        // the vehicle's world z.
        driver.setInteractive(false)
        driver.clipToStreet = false
        driver.setProjector(null)
        driver.setWorldZ(harley.getWorldZ())
        driver.behavior = ManState.GENTLEMAN_STATE
        driver.prepare()
        // The motorbike driver hides four right-side bones; the scooter driver hides only the two
        // arm bones.
        val driverArmature = driver.body.getArmature("Sit") as Armature
        driverArmature.animation.play("harley_driver")
        driverArmature.requireBone("ShoulderRight").setVisible(false)
        driverArmature.requireBone("ForearmRight").setVisible(false)
        driverArmature.requireBone("ThighRight").setVisible(false)
        driverArmature.requireBone("LegRight").setVisible(false)
        harley.setDriver(driver)
        val safeValue = welriVex.getContext().getWeather().feelsLikeTemperature.safeValue
        // A motorbike passenger needs both a 25% roll and a feels-like temperature above 18.
        if (Random.nextFloat() < 0.25 && safeValue > 18.0f) {
            val passenger = ManCreator.create(welriVex.creatureContext, "woman") as Man
            val passengerBody = passenger.body as ManBody
            passenger.setInteractive(false)
            passenger.clipToStreet = false
            passenger.setProjector(null)
            passenger.setWorldZ(harley.getWorldZ())
            // When the driver has skin value 0x555555, the passenger copies it on 70% of rolls.
            if (driverBody.skinColor == 0x555555 && Random.nextFloat() < 0.7) {
                passengerBody.skinColor = 0x555555
            }
            passenger.prepare()
            val passengerArmature = passenger.body.getArmature("Sit") as Armature
            passengerArmature.animation.play("harley_passenger")
            harley.setPassenger(passenger)
        }
        return harley
    }

    private fun createVespa(): VehicleBehavior {
        val vespa = VespaBehavior(welriVex)
        vespa.setup()
        vespa.vx = vespa.defaultVelocity
        val driver = ManCreator.create(welriVex.creatureContext, "gentleman") as Man
        val driverBody = driver.body as GentlemanBody
        driver.setInteractive(false)
        driver.clipToStreet = false
        driver.setProjector(null)
        driver.setWorldZ(vespa.getWorldZ())
        // Half of scooter drivers are restyled: hat on 50%, scarf on 50% only without a hat, so
        // 0.5 × 0.5 × 0.5 = 12.5% of drivers get a scarf; 70% of restyled drivers take the
        // scooter's color.
        if (Random.nextFloat() < 0.5) {
            driverBody.resetState()
            driverBody.hasHat = Random.nextFloat() < 0.5
            if (!driverBody.hasHat) {
                driverBody.hasScarf = Random.nextFloat() < 0.5
            }
            if (Random.nextFloat() < 0.7) {
                driverBody.colorTint = vespa.getColor()
            }
        }
        driver.prepare()
        val driverArmature = driver.body.getArmature("Sit") as Armature
        driverArmature.animation.play("vespa_driver")
        driverArmature.requireBone("ShoulderRight").setVisible(false)
        driverArmature.requireBone("ForearmRight").setVisible(false)
        vespa.setDriver(driver)

        // A scooter passenger comes on 50% of rolls, with no weather condition.
        if (Random.nextFloat() < 0.5) {
            val passenger = ManCreator.create(welriVex.creatureContext, "woman") as Man
            val passengerBody = passenger.body as ManBody
            passenger.setInteractive(false)
            passenger.clipToStreet = false
            passenger.setProjector(null)
            passenger.setWorldZ(vespa.getWorldZ())
            if (driverBody.skinColor == 0x555555 && Random.nextFloat() < 0.7) {
                passengerBody.skinColor = 0x555555
            }
            // A leaning driver raises the passenger's restyle chance from 0.5 to 0.8.
            val chance = if (driverBody.isLeaning()) 0.8f else 0.5f
            if (Random.nextFloat() < chance) {
                passengerBody.resetState()
                passengerBody.hasHat = Random.nextFloat() < 0.5
                if (!passengerBody.hasHat) {
                    passengerBody.hasScarf = Random.nextFloat() < 0.5
                }
                if (Random.nextFloat() < 0.7) {
                    passengerBody.colorTint = vespa.getColor()
                }
            }
            passenger.prepare()
            val passengerArmature = passenger.body.getArmature("Sit") as Armature
            passengerArmature.animation.play("vespa_passenger")
            vespa.setPassenger(passenger)
        }
        return vespa
    }

    companion object {

        /**
         * Spawn interval drawn from 5000 to 120000 by RandomTimer.
         */
        private val INTERVAL = RandomTimer(5000.0f, 120000.0f)
        private var indexCounter = 0
        /**
         * Post-increment hands out the old value: FIRST_INDEX is 0, SECOND_INDEX is 1, and
         * indexCounter ends at 2.
         */
        @JvmField
        val FIRST_INDEX = indexCounter++;
        @JvmField
        val SECOND_INDEX = indexCounter++;
        /** The scooter that crosses a staged scene. */
        @JvmField
        val CROSSING = FIRST_INDEX
    }
}
