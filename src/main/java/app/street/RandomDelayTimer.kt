/*
 * Fires onTimeout after a random delay, but only while count stays below threshold. Changing
 * threshold or count marks the timer dirty and calls updateTimer, which stops any running
 * DelayScript, decides again whether the timer should be active and restarts it with a new
 * duration. The DelayScript is created on first use and bound to the ticker, and its finish
 * listener passes finishes that are not cancelled on to onTimeout. A finished timer does not
 * restart by itself; a later refresh (start) schedules the next delay, and cancel drops the script
 * so the next update builds a new one.
 */
package app.street

import random.randomFloat
import script.DelayScript
import script.Script
import rs.lib.mp.time.Ticker
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener

public class RandomDelayTimer(ticker: Ticker) {
    /**
     * Upper bound for count, and also the divisor that turns periodMs into the mean delay. With
     * threshold 0 and count 0 the timer is inactive, so the division is never reached.
     */
    private var threshold = 0
    private var count = 0
    private var delayScript: DelayScript? = null
    /**
     * Set by any changed setter so that updateTimer restarts a delay that is already running.
     */
    private var dirty = false

    private val ticker: Ticker = ticker

    private val delayListener = object : EventListener<Script.ScriptEvent> {
        override fun onEvent(value: Script.ScriptEvent?) {
            // The cast holds because this listener is only added to the DelayScript's onFinished.
            val script: DelayScript = (value as Script.ScriptEvent).script as DelayScript
            if (!script.cancelled) {
                onTimeout.dispatch(null)
            }
        }
    }

    @JvmField
    public var onTimeout: EventDispatcher<Any?> = EventDispatcher<Any?>()

    @JvmField
    public var fixedDelay: Long = -1

    public var periodMs: Float = 1000f
        public set(value) {
            // An unchanged value is ignored. A changed one only marks the timer dirty and takes
            // effect on the next refresh or setter call.
            if (field == value) {
                return
            }
            field = value
            dirty = true
        }

    private fun updateTimer() {
        // A running delay is left alone unless something changed since it was started.
        if (!dirty && delayScript?.running == true) {
            return
        }
        dirty = false
        var script = delayScript
        if (script == null) {
            // The 1000 duration is only the initial value; setDuration replaces it before any
            // start.
            script = DelayScript(1000)
            script.setTicker(ticker)
            script.onFinished.add(delayListener)
            delayScript = script
        }
        // Stopping first makes the new duration count from now.
        if (script.running) script.stop()
        val active: Boolean = count < threshold
        script.setActive(active)
        if (!active) return
        // For example, periodMs 1000 and threshold 4 give a mean of 250, so the random delay falls
        // between 125 and 375 ms.
        val delay = periodMs / threshold
        var delay2 = randomFloat(delay * 0.5F, delay * (1 + 0.5F)).toLong()
        if (fixedDelay != -1L) {
            delay2 = fixedDelay
        }
        script.setDuration(delay2)
        script.start()
    }

    public fun cancel() {
        delayScript?.let { script ->
            if (script.running) {
                script.stop()
            }
            // Nulling the script makes the next updateTimer create a new script with a new
            // listener.
            delayScript = null
        }
    }

    public fun setThreshold(value: Int) {
        if (this.threshold == value) {
            return
        }
        this.threshold = value
        dirty = true
        updateTimer()
    }

    public fun setCount(value: Int) {
        if (this.count == value) {
            return
        }
        this.count = value
        dirty = true
        updateTimer()
    }

    public fun refresh() {
        updateTimer()
    }

    /** The same timer under the names the traffic uses: tick, max delay, target count, start, stop. */
    public val onTick: EventDispatcher<Any?>
        get() = onTimeout

    /** The ticker time the running delay ends at, -1 when none runs. */
    public val scheduledTime: Long
        get() {
            val script = delayScript ?: return -1L
            // Current ticker time plus the time left on the script.
            return if (script.running) ticker.time + script.remaining else -1L
        }

    public fun setMaxDelay(value: Float) {
        periodMs = value
    }

    public fun setTargetCount(value: Int) = setThreshold(value)

    public fun start() = refresh()

    public fun stop() = cancel()
}
