/*
 * Feeds Android location fixes into the monitor base, keeping only fixes judged better than the
 * last one. onStart registers one listener with the passive and network providers, and with GPS
 * when it is enabled. onStop unregisters the listener, and onResume registers it again with
 * current settings. updatesRunning guards this pairing: starting twice or stopping while stopped
 * throws IllegalStateException, so onStop and restartUpdates check the flag first. createTask
 * answers a one-shot request with each provider's last known location.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import core.Logger
import app.geolocation.LocationFix
import app.geolocation.LocationTask
import app.geolocation.MonitorBase
import i18n.I18n
import app.permission.PermissionChecker
import telemetry.Telemetry
import app.time.TimeFormat
import rs.lib.mp.RsError

class LocationMonitor(private val context: Context) : MonitorBase() {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var updatesRunning = false
    /**
     * One listener instance serves every provider, so a single removeUpdates call detaches it from
     * all of them.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Logger.log("onLocationChanged() (${location.latitude}, ${location.longitude}, acc=${location.accuracy}, provider=${location.provider}, time=${TimeFormat.format(location.time)})")
            val fix = LocationFix(location)
            // A fix that is not better than lastLocation is logged and dropped, so only better
            // fixes reach notifyLocation.
            if (!isBetterLocation(fix, lastLocation)) {
                Logger.log("NOT better location")
                return
            }
            notifyLocation(fix)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Logger.log("PureAndroidLocationMonitor.onStatusChanged(), provider=$provider, status=$status")
        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }
    }

    @SuppressLint("MissingPermission")
    private fun startUpdates() {
        // Without permission the error is reported and updatesRunning stays false, so a later
        // onStop or onResume does nothing.
        if (!PermissionChecker.hasPermission()) {
            val error = RsError("error", I18n.localize("Permission required"))
            Logger.log("startLocationUpdates(), error=$error")
            reportError(error)
            return
        }
        if (updatesRunning) {
            throw IllegalStateException("location updates already running")
        }
        // The flag is set before registering, so it reads true even if a provider call below
        // throws.
        updatesRunning = true
        val criteria = Criteria()
        var minTimeMs = 0L
        var minDistanceMeters = 0f
        // With GPS enabled, updates may arrive every 5000 ms at fine accuracy; otherwise every 5 *
        // 60000 = 300000 ms at coarse accuracy.
        if (isGpsEnabled) {
            criteria.accuracy = Criteria.ACCURACY_FINE
            minTimeMs = 5000
        } else {
            criteria.accuracy = Criteria.ACCURACY_COARSE
            minTimeMs = 5 * 60000L
        }
        // Test mode removes both the time and distance limits; otherwise an update also needs a
        // move of at least 500 m.
        if (MonitorBase.testMode) {
            minTimeMs = 0
            minDistanceMeters = 0f
        } else {
            minDistanceMeters = 500f
        }
        Logger.log("startLocationUpdates(), minTimeSec=${minTimeMs / 1000}, minDistanceMeters=$minDistanceMeters, criteria.accuracy=${criteria.accuracy}")
        try {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTimeMs, minDistanceMeters, listener)
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistanceMeters, listener)
            }
            if (isGpsEnabled && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceMeters, listener)
            }
        } catch (e: IllegalStateException) {
            val telemetry = Telemetry.Companion
            telemetry.setValue("criteria.accuracy", criteria.accuracy)
            telemetry.report(e)
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopUpdates() {
        Logger.log("stopLocationUpdates()")
        if (!updatesRunning) {
            throw IllegalStateException("location updates are not running")
        }
        updatesRunning = false
        locationManager.removeUpdates(listener)
    }

    private fun restartUpdates() {
        // Restarts only while updates are running, so a resume before start, or after a failed
        // permission check, registers nothing.
        if (updatesRunning) {
            stopUpdates()
            startUpdates()
        }
    }

    override fun onPrepare() {

    }

    override fun onResume() {
        restartUpdates()
    }

    override fun onStart() {
        startUpdates()
    }

    override fun onStop() {
        // Checking the flag first keeps stopUpdates from throwing when updates never started.
        if (updatesRunning) {
            stopUpdates()
        }
    }

    /**
     * Decides whether a new fix replaces the current best one. Age decides first when the gap
     * exceeds TEN_MINUTES, then accuracy, then provider.
     */
    fun isBetterLocation(location: LocationFix, currentBestLocation: LocationFix?): Boolean {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            Logger.log("currentBestLocation is null")
            return true
        }

        // Check whether the new location fix is newer or older
        var timeDelta = location.time() - currentBestLocation.time()
        // With fixes at 0 and 700000 ms, timeDelta is 700000, which exceeds 600000, so the new fix
        // wins whatever its accuracy. At 300000 ms the checks fall through to accuracy.
        if (timeDelta > TEN_MINUTES) {
            // If it's been more than ten minutes since the current location, use the new location
            // because the user has likely moved
            Logger.log("significantlyNewer")
            return true
        } else if (timeDelta < -TEN_MINUTES) {
            // If the new location is more than ten minutes older, it must be worse
            Logger.log("significantlyOlder")
            return false
        }
        val isNewer = timeDelta > 0

        // Check whether the new location fix is more or less accurate;
        // accuracy differences are ignored when the new fix is better than 500 meters
        val accuracyDelta = location.accuracy() - currentBestLocation.accuracy()
        // For a new fix of 40 m, isAccurateEnough is true, so all three accuracy flags are false
        // and only isNewer can decide. For 800 m against 1200 m, accuracyDelta is -400, so
        // isMoreAccurate is true.
        val isAccurateEnough = location.accuracy() < 500
        val isLessAccurate = !isAccurateEnough && (accuracyDelta > 0)
        val isMoreAccurate = !isAccurateEnough && (accuracyDelta < 0)
        val isSignificantlyLessAccurate = !isAccurateEnough && accuracyDelta > 200

        // Check if the old and new location are from the same provider
        val isFromSameProvider = location.rawLocation().provider == currentBestLocation.rawLocation().provider
        // A more accurate fix wins first. Otherwise a newer fix wins unless it is less accurate.
        // Failing that, a newer fix from the same provider wins unless it is more than 200 m
        // worse.
        return if (isMoreAccurate) {
            Logger.log("moreAccurate")
            true
        } else if (isNewer && !isLessAccurate) {
            Logger.log("newer and NOT lessAccurate")
            true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            Logger.log("newer and NOT significantlyLessAccurate and sameProvider")
            true
        } else {
            Logger.log("else")
            false
        }
    }

    override fun createTask(): LocationTask {
        return object : LocationTask() {
            @SuppressLint("MissingPermission")
            override fun doStart() {
                if (!PermissionChecker.hasPermission()) {
                    errorFinish(RsError("error", I18n.localize("Permission required")))
                    return
                }

                // Providers are queried in the order passive, network, then GPS when enabled, and
                // one result is added per provider, null when that provider has no last known
                // location.
                val providers = ArrayList<String>()
                providers.add(LocationManager.PASSIVE_PROVIDER)
                providers.add(LocationManager.NETWORK_PROVIDER)
                if (isGpsEnabled) {
                    providers.add(LocationManager.GPS_PROVIDER)
                }
                for (provider in providers) {
                    val rawLocation = locationManager.getLastKnownLocation(provider)
                    var fix: LocationFix? = null
                    if (rawLocation != null) {
                        val location = LocationFix(rawLocation)
                        if (isBetterLocation(location, null)) {
                            fix = location
                        }
                    }
                    addResult(fix)
                }
                // done is called only after every provider has added its result.
                done()
            }
        }
    }

    companion object {
        /**
         * MINUTE is 60000. TEN_MINUTES is 10 * 60000 = 600000, the same unit as the fix times.
         */
        private const val MINUTE: Long = 60000.toLong()
        private const val TEN_MINUTES: Long = 10 * MINUTE
    }
}
