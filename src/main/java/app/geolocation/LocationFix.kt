package app.geolocation

import android.location.Location

/** A fix of the device's position: the platform's location, its time and its accuracy in metres. */
class LocationFix(private val location: Location) {
    /**
     * Milliseconds since the epoch, as the platform's Location gives it.
     */
    fun time(): Long = location.time

    fun accuracy(): Float = location.accuracy

    fun rawLocation(): Location = location
}
