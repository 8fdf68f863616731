/*
 * Robolectric tests for the Activity helpers that handle the lock screen and open URIs. lockFlags
 * joins the three window flags for the lock screen, and flags() keeps only those bits of the
 * window's current flags. One test switches between the default SDK and SDK 25. The other test
 * runs openUri once with a matching activity and once with none.
 */
package ui

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.WindowManager.LayoutParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class ActivityWindowTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val lockFlags = LayoutParams.FLAG_SHOW_WHEN_LOCKED or LayoutParams.FLAG_TURN_SCREEN_ON or LayoutParams.FLAG_DISMISS_KEYGUARD

    private fun flags() = activity.window.attributes.flags and lockFlags

    @Test
    fun lockScreenHelpersTakeTheActivityCallsFromApi27ElseTheWindowFlags() {
        // The keyguard is marked as locked before the helpers are called.
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val shadow = shadowOf(activity)
        activity.setShowWhenLocked()
        activity.setTurnScreenOn()
        activity.dismissKeyguard()
        // On the default SDK the helpers use the activity's own calls, which the shadow records,
        // and leave the window flags at 0.
        assertTrue(shadow.showWhenLocked && shadow.turnScreenOn)
        assertEquals(0, flags())
        activity.clearShowWhenLocked()
        activity.clearTurnScreenOn()
        assertFalse(shadow.showWhenLocked || shadow.turnScreenOn)

        val sdk = Build.VERSION.SDK_INT
        // SDK_INT 25 is below 27, so the helpers set and clear window flags instead. The field is
        // static and is put back in finally so later tests get the real SDK.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            activity.setShowWhenLocked()
            activity.setTurnScreenOn()
            activity.dismissKeyguard()
            assertEquals(lockFlags, flags())
            activity.clearShowWhenLocked()
            activity.clearTurnScreenOn()
            activity.restoreKeyguard()
            // The two clear calls and restoreKeyguard together remove all three flags.
            assertEquals(0, flags())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    @Config(qualifiers = "de")
    fun openUriStartsAViewInANewTaskElseToastsTheTranslatedErrorAndReportsIt() {
        val uri = Uri.parse("https://example.org/station")
        activity.openUri(uri)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(uri, started.data)
        // Only the NEW_TASK bit is checked, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // can handle the intent, so openUri takes its error path.
        shadowOf(activity.application).checkActivities(true)
        val err = ByteArrayOutputStream()
        val old = System.err
        System.setErr(PrintStream(err))
        try {
            activity.openUri(uri)
        } finally {
            System.setErr(old)
        }
        assertEquals("Fehler", ShadowToast.getTextOfLatestToast())
        assertTrue(err.toString().contains("ErrorReporter: android.content.ActivityNotFoundException"))
    }
}
