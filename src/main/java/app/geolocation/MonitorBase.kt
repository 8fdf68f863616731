package app.geolocation

import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher

/**
 * Watches the device's location between onStart and onStop. The fixes a monitor keeps go through
 * notifyLocation: each becomes the last location and is dispatched on onLocation. Errors are
 * dispatched on onError.
 */
abstract class MonitorBase {
    val onLocation = EventDispatcher<LocationFix>()
    val onError = EventDispatcher<RsError>()
    var lastLocation: LocationFix? = null
        private set

    /** Whether the monitor may use GPS, as the user chose. */
    var isGpsEnabled = false

    /**
     * The last location is set before dispatch, so listeners that read lastLocation already see
     * this fix.
     */
    protected fun notifyLocation(fix: LocationFix) {
        lastLocation = fix
        onLocation.dispatch(fix)
    }

    /**
     * An error leaves lastLocation as it was.
     */
    protected fun reportError(error: RsError) {
        onError.dispatch(error)
    }

    abstract fun onPrepare()

    abstract fun onStart()

    abstract fun onResume()

    abstract fun onStop()

    /** A task that finds the device's location once. */
    abstract fun createTask(): LocationTask

    companion object {
        /** Drops the monitors' time and distance limits, so that every update is delivered. */
        @JvmStatic
        var testMode = false
    }
}
