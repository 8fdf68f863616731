package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** Whether the app may use the device's location, fine or coarse. */
object PermissionChecker {
    /** The application context, which the app sets at its start. */
    lateinit var context: Context

    @JvmStatic
    fun hasPermission(): Boolean {
        // Either grant is enough. context must be set before the first call, or the lateinit
        // access throws.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
