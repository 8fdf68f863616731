/*
 * Tracks whether the context calendar reports notable date 1. It checks on attach and on location
 * or date changes, and calls show or hide only when that answer flips.
 */
package app.landscape.town

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

class NotableDatePart : LandscapePart() {
    /**
     * The last answer seen; it starts false, so attaching on a date that is not notable calls
     * neither show nor hide.
     */
    private var active = false

    override fun doAttach() {
        updateForDate()
    }

    override fun doDetach() {
        // Detach hides only if the part is shown, and it resets the flag so the next attach can
        // show again.
        if (active) {
            active = false
            hide()
        }
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (!delta.locationChanged && !delta.dateChanged) {
            return
        }

        updateForDate()
    }

    private fun updateForDate() {
        val calendarModel = context.calendar()
        val newActive = calendarModel.isNotableDate(1)
        if (active == newActive) {
            return
        }

        active = newActive
        if (active) {
            show()
        } else {
            hide()
        }
    }

    private fun show() {
    }

    private fun hide() {
    }
}
