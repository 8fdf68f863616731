/*
 * Drives a car between random stop locations. doStart subscribes to the car's state changes and
 * stop events, may set a stop, and starts the car. Each arrival sets a random countdown; when
 * doTick runs it out, driveOn picks the next stop and restarts the car. The script finishes when
 * the car reports state 2, and doFinish removes both listeners.
 */
package app.town.car

import util.RandomTimer
import random.Random
import app.street.RoadLocation
import welrivex.StateChangeEvent as VehicleStateChangeEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent

class CarDriver(car: Car): CarController(car) {
    /**
     * A value of -1 means no countdown is running; otherwise it decreases by dt each tick.
     */
    private var countdown = 0f

    override fun doFinish() {
        car.onStateChange.remove(stateChangeListener)
        car.stopEvents.remove(stopListener)
    }

    override fun doStart() {
        car.onStateChange.add(stateChangeListener)
        car.stopEvents.add(stopListener)
        val stop = pickRandomStop()
        if (stop != null) {
            car.setPendingStop(stop)
        }
        car.start()
    }

    override fun doTick(dt: Long) {
        if (countdown == -1f) return
        countdown -= dt
        if (countdown < 0) {
            countdown = -1f
            driveOn()
        }
    }

    /**
     * Returns a random location to stop at, or null
     */
    private fun pickRandomStop(): RoadLocation? {
        // There is an 80% chance of no stop; otherwise a stop is chosen uniformly from the
        // segment's locations, or none if the segment has no locations.
        if (Random.nextFloat() < 0.8) return null
        val segment = checkNotNull(car.roadSegment)
        val stops = segment.locations ?: return null
        val stop = stops[(Random.nextFloat() * stops.size).toInt()]
        return stop
    }

    private fun driveOn() {
        val nextStop = pickRandomStop()
        // Passing null clears any previous pending stop.
        car.setPendingStop(nextStop)
        car.start()
    }


    /**
     * Finishes when the car's state changes to 2
     */
    private val stateChangeListener = object: EventListener<ActorEvent> {
        override fun onEvent(event: ActorEvent?) {
            val e = event as VehicleStateChangeEvent
            when (e.getState()) {
                2 -> {
                    finish()
                }
            }
        }
    }

    private val stopListener = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            // The delay is drawn from the 2000 to 10000 range.
            val delay = delayRange.nextValue()
            countdown = delay
        }
    }

    companion object {
        private val delayRange = RandomTimer(
            2000f,
            10000f
        )
    }
}
