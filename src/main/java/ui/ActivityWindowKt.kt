/*
 * Extension functions on Activity that switch lock-screen window behaviour and open links. They
 * use the Activity methods from API 27 (KeyguardManager from 26) and the older window flags below
 * that. openUri shows a translated error toast and reports the exception when no activity can
 * handle the link.
 */
package ui

import android.app.Activity
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import android.widget.Toast
import errors.ErrorReporter
import i18n.I18n

/**
 * Dismisses the keyguard, via KeyguardManager on API 26 and later, else via FLAG_DISMISS_KEYGUARD.
 */
fun Activity.dismissKeyguard() {
    if (Build.VERSION.SDK_INT >= 26) {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        km.requestDismissKeyguard(this, null)
    } else {
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    }
}

fun Activity.restoreKeyguard() {
    // Only the flag is cleared; a dismissal requested through KeyguardManager on API 26+ is not
    // undone.
    window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
}

fun Activity.clearShowWhenLocked() {
    if (Build.VERSION.SDK_INT >= 27) {
        setShowWhenLocked(false)
    } else {
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    }
}

fun Activity.setShowWhenLocked() {
    // The call with a Boolean resolves to Activity's own member, not back to this extension.
    if (Build.VERSION.SDK_INT >= 27) {
        setShowWhenLocked(true)
    } else {
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    }
}

fun Activity.clearTurnScreenOn() {
    if (Build.VERSION.SDK_INT >= 27) {
        setTurnScreenOn(false)
    } else {
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }
}

fun Activity.setTurnScreenOn() {
    if (Build.VERSION.SDK_INT >= 27) {
        setTurnScreenOn(true)
    } else {
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }
}

fun Activity.openUri(uri: Uri) {
    val i = Intent(Intent.ACTION_VIEW)
    i.data = uri
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(i)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, I18n.translate("Error"), Toast.LENGTH_SHORT).show()
        ErrorReporter.reportError(e)
    }
}
