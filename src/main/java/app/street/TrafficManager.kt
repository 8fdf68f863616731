/*
 * Keeps car traffic near a target count that depends on the hour. start() tops cars up to the
 * current hour's count, arms a RandomDelayTimer and listens for moment changes. The timer learns
 * the target from resetTimer and the current count from addCar and removeCar; on each tick it
 * spawns a car from the street edge and rearms. Cars come from factory, which must be set before
 * start. Buses run separately on notable date 4 while playing, and each bus reaching state 2
 * spawns the next one.
 */
package app.street

import app.town.car.BusCar
import app.town.car.Car
import app.town.car.CarDriver
import app.town.car.LaneArea as CarStreet
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import curve.CurvePoint
import curve.CurveTable
import kotlin.random.Random
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import welrivex.StateChangeEvent as VehicleStateChangeEvent
import java.util.ArrayList

class TrafficManager(host: WelriVex) {
    companion object {
        // Number of cars by local hour
        private val carCountByHour = CurveTable(
            arrayOf(
                CurvePoint(0f, 1),
                CurvePoint(7f, 2),
                CurvePoint(9f, 4),
                CurvePoint(11f, 3),
                CurvePoint(19f, 5),
                CurvePoint(21f, 4),
                CurvePoint(22f, 3),
                CurvePoint(23f, 2)
            )
        )
    }

    private var host: WelriVex
    private val cars = ArrayList<Car>()
    private val timer: RandomDelayTimer
    lateinit var factory: ActorFactory

    private val timerListener: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            spawnCar(true)
            resetTimer()
        }
    }

    init {
        this.host = host
        var timer = RandomDelayTimer(this.host.getContext().renderer.ticker)
        this.timer = timer
        timer.onTick.add(this.timerListener)
    }

    /**
     * Returns 0 when vehicles are off; resetTimer then never arms the timer.
     */
    private fun getCarCountForHour(): Int {
        if (!WelriVex.startVehicles) {
            return 0
        }
        var result = carCountByHour.valueAt(this.host.getContext().moment.getLocalRealHour())
        // The table interpolates between its whole counts; the count is the whole part.
        return result.toInt()
    }

    private fun spawnMissingCars() {
        // Topping up runs only when the timer has nothing scheduled, that is, when scheduledTime
        // is -1.
        if (timer.scheduledTime != -1L) {
            return
        }
        // For example, a target of 4 with 1 car adds 3; a zero or negative difference adds none.
        val count = getCarCountForHour() - cars.size
        var addedCars = ArrayList<Car>()

        // Every new car is placed before any is started.
        for (i in 0..<count) {
            val car = createCar()
            car.placeOnStreet(false)
            addedCars.add(car)
        }
        for (car in addedCars) {
            car.start()
        }

        val context = this.host.getContext()
        // A bus is added only on notable date 4 and only while the context is playing.
        if (!context.getDateInfo().isNotableDate(4) || !context.isPlay()) {
            return
        }
        spawnBus(false)
    }

    private fun resetTimer() {
        if (!WelriVex.startVehicles) {
            return
        }
        var countForHour = getCarCountForHour()
        // Each reset restores a 15000 maximum delay and the current hour's target.
        timer.setMaxDelay(15000f)
        timer.setTargetCount(countForHour)
        timer.start()
    }

    private fun spawnBus(fromEdge: Boolean) {
        var busCar = BusCar(this.host)
        busCar.setup()

        var lane = busCar.getLane()
        var random = Random.Default
        // With 25% odds the bus uses the first car street, taking lane 1 half the time when that
        // street has two lanes, otherwise lane 0.
        if (random.nextDouble() < 0.25) {
            var streetIndex = this.host.carStreetIndices[0]
            var carStreet = this.host.streets[streetIndex] as CarStreet
            var index = if (carStreet.lanes.size == 2 && !(random.nextDouble() < 0.5)) 1 else 0
            lane = carStreet.lanes[index]
        }
        busCar.placeOnLane(fromEdge, lane)
        // This listener chains buses, so one bus keeps replacing itself.
        busCar.onStateChange.add(vehicleStateListener)
        busCar.runScript(CarDriver(busCar))
    }

    fun addCar(car: Car) {
        cars.add(car)
        updateCarCount()
    }

    fun removeCar(car: Car) {
        // The car must be in the list; otherwise indexOf gives -1 and removeAt throws.
        var indexOf = cars.indexOf(car)
        cars.removeAt(indexOf)
        updateCarCount()
    }

    fun stop() {
        this.host.getContext().onChange.remove(this.contextListener)
        timer.onTick.remove(this.timerListener)
        timer.stop()
    }

    fun spawnCar(fromEdge: Boolean) {
        spawnCarWith(fromEdge, createCar())
    }

    fun spawnCarWith(fromEdge: Boolean, car: Car) {
        car.placeOnStreet(fromEdge)
        car.runScript(CarDriver(car))
    }

    fun start() {
        spawnMissingCars()
        resetTimer()

        // The context listener is added only after the initial top-up and timer arming.
        this.host.getContext().onChange.add(this.contextListener)
    }

    private fun createCar(): Car {
        return factory.createCar()
    }

    private fun updateCarCount() {
        timer.setCount(cars.size)
    }

    private val vehicleStateListener: EventListener<ActorEvent> = object : EventListener<ActorEvent> {
        override fun onEvent(event: ActorEvent) {
            // Only state 2 spawns a new bus, which enters from the edge.
            if ((event as VehicleStateChangeEvent).getState() != 2) {
                return
            }
            spawnBus(true)
        }
    }

    private val contextListener: EventListener<DeltaEvent> = object : EventListener<DeltaEvent> {
        override fun onEvent(event: DeltaEvent) {
            var contextDelta = (event.delta as ContextDelta)
            val momentDelta = contextDelta.momentModelDelta
            // A moment change retargets the timer to the new hour's count.
            if (momentDelta != null && momentDelta.moment) {
                resetTimer()
            }
        }
    }
}
