/*
 * Robolectric tests of LocationMonitor against a shadow LocationManager. Starting the monitor
 * registers one listener per enabled provider, fixes arrive through the main looper, and only
 * fixes judged better are dispatched. Stopping removes every listener, and createTask collects the
 * last known fix of each provider. isBetterLocation is also checked case by case, and with
 * permission denied the monitor must report one error, register nothing, and produce a failing
 * task.
 */
package app.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.location.LocationManager.PASSIVE_PROVIDER
import android.os.Looper
import app.geolocation.LocationFix
import app.permission.PermissionChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.RsError

@RunWith(RobolectricTestRunner::class)
class LocationMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets the tests enable providers, inject fixes and list the registered listeners.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Every fix is at the same place; its time is minutes * 60000 ms, so minute 100 is 6,000,000.
     */
    private fun location(provider: String, minutes: Int, accuracy: Float) = Location(provider).apply {
        latitude = 51.5
        longitude = -0.1
        time = minutes * 60000L
        this.accuracy = accuracy
    }

    @Before
    fun grantLocation() {
        // The permission checker gets the application as its context, and fine location is granted
        // before each test.
        PermissionChecker.context = app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun monitorListensToTheProvidersDispatchesBetterFixesAndItsTaskReturnsTheLastKnown() {
        val monitor = LocationMonitor(app)
        monitor.isGpsEnabled = true
        val dispatched = ArrayList<Location>()
        monitor.onLocation.add { dispatched.add(it.rawLocation()) }
        val providers = listOf(PASSIVE_PROVIDER, NETWORK_PROVIDER, GPS_PROVIDER)
        providers.forEach { locations.setProviderEnabled(it, true) }
        monitor.onStart()
        // Each of the three enabled providers has exactly one listener.
        assertEquals(listOf(1, 1, 1), providers.map { locations.getLocationUpdateListeners(it).size })
        val fix = location(NETWORK_PROVIDER, 100, 100f)
        locations.simulateLocation(fix)
        // A fix one minute newer but at 900 m accuracy, against 100 m, is not dispatched.
        locations.simulateLocation(location(NETWORK_PROVIDER, 101, 900f))
        // Idling the main looper delivers the simulated updates to the listeners.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(fix), dispatched)
        assertEquals(fix, monitor.lastLocation!!.rawLocation())
        monitor.onStop()
        assertTrue(locations.locationUpdateListeners.isEmpty())

        val task = monitor.createTask()
        task.start()
        assertTrue(task.isSuccess)
        // One result per provider asked: the last known fix, as it came, or null.
        assertEquals(listOf(101 * 60000L, 101 * 60000L, null), task.results.map { it?.time() })
    }

    @Test
    fun betterFixIsWeighedByAgeThenAccuracyThenProvider() {
        val monitor = LocationMonitor(app)
        fun fix(provider: String, minutes: Int, accuracy: Float) = LocationFix(location(provider, minutes, accuracy))
        // The reference fix: GPS at minute 100 with 50 m accuracy.
        val best = fix(GPS_PROVIDER, 100, 50f)
        // Eleven minutes newer wins despite 3000 m accuracy; eleven minutes older loses despite 10
        // m.
        assertTrue(monitor.isBetterLocation(fix(NETWORK_PROVIDER, 111, 3000f), best))
        assertFalse(monitor.isBetterLocation(fix(GPS_PROVIDER, 89, 10f), best))
        // Below 500 m accuracy differences are ignored: age decides.
        assertFalse(monitor.isBetterLocation(fix(GPS_PROVIDER, 99, 10f), best))
        // One minute newer at 400 m beats 50 m, since both are under 500 m.
        assertTrue(monitor.isBetterLocation(fix(NETWORK_PROVIDER, 101, 400f), best))
        val coarse = fix(NETWORK_PROVIDER, 100, 700f)
        // Against the coarse 700 m fix, a GPS fix five minutes older at 600 m still wins.
        assertTrue(monitor.isBetterLocation(fix(GPS_PROVIDER, 95, 600f), coarse))
        assertTrue(monitor.isBetterLocation(fix(NETWORK_PROVIDER, 101, 850f), coarse))
        // The same newer fix at 850 m wins from the network provider but not from GPS.
        assertFalse(monitor.isBetterLocation(fix(GPS_PROVIDER, 101, 850f), coarse))
        // A minute newer at 1000 m still loses to the coarse fix.
        assertFalse(monitor.isBetterLocation(fix(NETWORK_PROVIDER, 101, 1000f), coarse))
    }

    @Test
    fun withoutPermissionTheMonitorReportsTheErrorListensToNothingAndItsTaskFails() {
        // Both fine and coarse location are denied.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val monitor = LocationMonitor(app)
        val errors = ArrayList<RsError>()
        monitor.onError.add { errors.add(it) }
        monitor.onStart()
        monitor.onResume()
        monitor.onStop()
        // Start, resume and stop together report the permission error exactly once.
        assertEquals(listOf("Permission required"), errors.map { it.message })
        assertTrue(locations.locationUpdateListeners.isEmpty())
        val task = monitor.createTask()
        task.start()
        assertEquals("Permission required", task.error.message)
    }
}
