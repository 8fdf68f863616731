package app.geolocation

import rs.lib.mp.task.Task

/** Looks up the device's location once: each source asked adds one result, null where it had none. */
abstract class LocationTask : Task() {
    val results = ArrayList<LocationFix?>()

    /**
     * Null entries are kept too, so the size counts every source asked.
     */
    fun addResult(fix: LocationFix?) {
        results.add(fix)
    }
}
