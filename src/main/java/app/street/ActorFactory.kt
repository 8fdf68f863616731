package app.street

import app.town.car.AmbulanceCar
import app.town.car.Car
import app.town.car.RedCar
import app.town.car.TruckCar
import kotlin.random.Random

open class ActorFactory(welriVex: WelriVex) {
    protected var welriVex: WelriVex
    protected fun createAmbulanceCar(): AmbulanceCar {
        var ambulanceCar = AmbulanceCar(this.welriVex)
        // Ambulances get a fixed narrow range of 0.15 to 0.2.
        ambulanceCar.getRange().set(0.15f, 0.2f)
        ambulanceCar.setBeaconOn(true)
        return ambulanceCar
    }

    protected fun createTruckCar(): Car {
        var truckCar = TruckCar(this.welriVex)
        val random = Random.Default
        // One truck in five gets the fixed range 0.3.
        if (random.nextDouble() < 0.2) {
            truckCar.getRange().set(0.3f, 0.3f)
        }
        return truckCar
    }

    /** The street's plain car: a standard saloon. */
    protected fun createBasicCar(): Car = RedCar(this.welriVex)

    /** Sends a walker onto the street. */
    protected fun createPedestrian(): Any = welriVex.menController.updateFromTick(false)

    /** Sends a cyclist onto the street, where bikes ride, at the hours and in the seasons they ride. */
    protected fun createCyclist(): Any = welriVex.bikeSpawner?.takeIf { it.shouldSpawn() }?.spawnOne(true) ?: Unit

    protected fun isWarmAndDry(): Boolean {
        val weather = this.welriVex.getContext().getWeather()
        // Below 20 degrees feels-like temperature counts as not warm, whatever the precipitation.
        if (weather.feelsLikeTemperature.safeValue < 20) {
            return false
        }
        return !weather.sky.precipitation.have()
    }

    open fun createCar(): Car {
        throw NullPointerException()
    }

    init {
        this.welriVex = welriVex
    }
}
