/*
 * Forwards train state changes to TrainsPart and logs each one. State 3 runs arrival handling,
 * which sets up passengers. State 2 clears the current train and schedules the next one with a
 * random delay. Other states only log.
 */
package app.station

import core.Logger
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import train.Train
import welrivex.StateChangeEvent as VehicleStateChangeEvent

class TrainStateListener(private val trainsPart: TrainsPart) : EventListener<ActorEvent> {
    override fun onEvent(event: ActorEvent?) {
        checkNotNull(event)
        // Any event that is not a state change event makes this cast throw.
        val stateEvent = event as VehicleStateChangeEvent
        val train = stateEvent.actor as Train
        Logger.log("train state change, state=" + train.getState())
        if (stateEvent.newState == 3) {
            trainsPart.handleTrainArrival(train)
        } else if (stateEvent.newState == 2) {
            trainsPart.setCurrentTrain(null)
            trainsPart.setNextTrainDelay(-1L)
        }
    }
}
