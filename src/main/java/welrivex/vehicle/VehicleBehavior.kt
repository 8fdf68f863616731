package welrivex.vehicle

import app.street.WelriVex
import app.town.vehicle.Vehicle
import welrivex.man.Man

/**
 * A two-wheeler on a lane of a car street, with a seated driver and maybe a passenger: it rides
 * at its speed along the lane and leaves past the street's end. The riders sit in its own space,
 * the driver at its seat and the passenger behind him.
 */
open class VehicleBehavior(welriVex: WelriVex, symbolName: String) : Vehicle(welriVex, symbolName, 1f) {
    private var driver: Man? = null
    private var passenger: Man? = null

    /** The speed it rides at, drawn by setup. */
    val defaultVelocity: Float
        get() = cruiseSpeed

    fun setDriver(man: Man) {
        driver = man
        seat(man, 0f)
    }

    fun setPassenger(man: Man) {
        passenger = man
        // A negative offset puts the passenger 22 units behind the driver's seat at 0.
        seat(man, -PASSENGER_OFFSET)
    }

    /**
     * Each rider stops walking and becomes a child of the bike, so he moves with it. Offsets are
     * in the bike's own units, scaled by the landscape's vector scale.
     */
    private fun seat(man: Man, x: Float) {
        man.setMoving(false)
        man.setWorldX(x * landscapeVectorScale)
        man.setWorldY(SEAT_HEIGHT * landscapeVectorScale)
        addChild(man)
    }

    /** Puts it on a lane: at the edge it comes in from, or anywhere along the street. */
    fun setupBehavior(fromEdge: Boolean) {
        placeOnLane(fromEdge, getLane())
    }

    override fun setDirection(direction: Int) {
        super.setDirection(direction)
        driver?.setDirection(direction)
        passenger?.setDirection(direction)
        // For direction 1 only, the passenger moves to +22, the other side of the seat.
        if (direction == 1) {
            passenger?.setWorldX(PASSENGER_OFFSET * landscapeVectorScale)
        }
    }

    override fun tick(dt: Long) {
        super.tick(dt)
        // In any state but 0 the bike neither changes speed nor moves here.
        if (getState() != 0) return
        updateSpeed(dt.toFloat(), cruiseSpeed, brakeDeceleration)
        move(dt.toFloat())
    }

    companion object {
        private const val SEAT_HEIGHT = -12f
        private const val PASSENGER_OFFSET = 22f
    }
}
