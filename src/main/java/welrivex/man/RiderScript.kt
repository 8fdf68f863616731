package welrivex.man

import app.street.DoorLocation
import app.street.Street
import rs.lib.mp.event.EventListener
import script.Script

/**
 * A man who comes out of a door and rides off the street at the anchored end (1 start, 2 end) by a
 * route. A managed rider is disposed by this script once he has left.
 */
class RiderScript(man: Man, private val door: DoorLocation, private val anchor: Int) : ManScriptBase(man) {
    private var managed = false
    private var ride: ManRouteScript? = null

    /**
     * Ends this script when the ride ends, unless it has already finished.
     */
    private val rideListener = EventListener<Script.ScriptEvent> { if (isRunning) finish() }

    fun setManaged(value: Boolean) {
        managed = value
    }

    override fun doStart() {
        man.placeAt(door)
        val controller = man.welriVex.menController
        // door.road is cast to Street; a door on any other kind of road throws here.
        val finish = controller.streetEntrance(door.road as Street, anchor)
        val ride = ManRouteScript(man, controller.findRoute(door, finish))
        this.ride = ride
        ride.onFinished.add(rideListener)
        man.runScript(ride)
    }

    override fun doFinish() {
        super.doFinish()
        // Removed so that the ride's end no longer reaches this script.
        ride?.onFinished?.remove(rideListener)
        if (managed && !man.isDisposed) {
            // Detached from the street part first where attached, then disposed.
            if (man.welriVex.isActorAttached(man)) man.welriVex.removeActor(man)
            man.dispose()
        }
    }
}
