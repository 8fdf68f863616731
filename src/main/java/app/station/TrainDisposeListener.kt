/*
 * When its train is disposed, this removes itself and the TrainsPart's shared state listener from
 * that train, so neither handler stays attached.
 */
package app.station

import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import train.Train

class TrainDisposeListener(val train:Train, val trainsPart:TrainsPart) : EventListener<ActorEvent> {
    override fun onEvent(event: ActorEvent?) {
        train.onDisposed.remove(this)
        train.onStateChange.remove(trainsPart.getVehicleStateListener())
    }

}
