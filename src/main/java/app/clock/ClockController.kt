/*
 * Drives a landscape clock's hands from the moment's local time. It owns two ClockHandle objects
 * bound to the "hour_handle" and "minute_handle" children, a ClockShadow that is reset on touch,
 * and a one-second Timer. The timer runs only while the moment is live and the clock is visible.
 * refreshTimer keeps the timer, its tick subscription and the active flag in step. updateHandles
 * forwards time to the handles at most once per minute. dispose releases the listeners, the timer,
 * the shadow and the stage.
 */
package app.clock

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import yo.lib.mp.gl.landscape.context.LandscapeContext
import shadow.ClockShadow
import timing.ClockStage
import rs.lib.mp.time.Timer
import ui.TouchController
import yo.lib.mp.gl.landscape.core.Landscape

class ClockController(landscape: Landscape, private val container: Container) {
    private val context: LandscapeContext = landscape.context
    /**
     * Handles add their animation listeners to this stage's ticks.
     */
    val stage: ClockStage = ClockStage(context.renderer.ticker)
    val moment = context.moment
    private val touch = TouchController()
    private val handles = ArrayList<ClockHandle>()
    private val timer = Timer(1000L)
    private val shadow: ClockShadow
    private var visible = false
    private var active = false
    /**
     * Holds the minute index last forwarded to the handles, so ticks within the same minute are
     * dropped.
     */
    private var lastMinute = 0L

    private val momentListener = EventListener<Event> {
        refreshTimer()
    }

    private val touchListener = TouchController.Callback {
        resetShadow()
    }

    private val timerListener = EventListener<Event> {
        updateHandles(moment.getLocalTimeMs())
    }

    init {
        moment.onChange.add(momentListener)

        shadow = ClockShadow(context.shadowData, context)

        handles += ClockHandle(this, "hours", container.getChildByName("hour_handle"))
        handles += ClockHandle(this, "minutes", container.getChildByName("minute_handle"))

        container.setInteractive(true)
        touch.attach(container, touchListener)

        // visible starts false, so the timer stays off until setVisible(true) is called.
        refreshTimer()
    }

    fun dispose() {
        touch.dispose()
        moment.onChange.remove(momentListener)
        handles.forEach { it.dispose() }
        // The timer listener is only subscribed while active, so it is removed only then.
        if (active) {
            timer.tickEvent.remove(timerListener)
            timer.stop()
        }
        shadow.dispose()
        stage.dispose()
    }

    fun setVisible(value: Boolean) {
        if (visible == value) {
            return
        }

        shadow.setVisible(value)

        visible = value
        refreshTimer()
    }

    fun refresh() {
        if(active) updateHandles(moment.getLocalTimeMs())
    }

    private fun updateHandles(timeMs: Long) {
        // For example, 125000 ms and 150000 ms both give minute 2, so the second call returns
        // early.
        val minute = (timeMs / 60000.0).toLong()
        if (lastMinute == minute) return
        lastMinute = minute
        handles.forEach { it.update(timeMs) }
    }

    private fun refreshTimer() {
        val shouldRun = moment.isLive() && visible
        // Calling this repeatedly with an unchanged state does nothing.
        if (active == shouldRun) {
            return
        }

        active = shouldRun
        timer.setRunning(shouldRun)
        if(shouldRun) {
            timer.tickEvent.add(timerListener)
            // Updating immediately means the handles don't wait up to a second for the first tick.
            updateHandles(moment.getLocalTimeMs())
        } else {
            timer.tickEvent.remove(timerListener)
        }
    }

    private fun resetShadow() {
        shadow.reset()
    }
}
