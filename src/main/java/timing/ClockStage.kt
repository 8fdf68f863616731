package timing

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Ticker

/** The clock's frame source: `ticks` fires on each frame of the stage ticker until disposed. */
class ClockStage(private val ticker: Ticker) {
    val ticks = EventDispatcher<Event>()

    /**
     * Kept in a field so that dispose removes the same instance.
     */
    private val tickerListener = EventListener<Any> { ticks.dispatch(Event("tick")) }

    init {
        ticker.onTick.add(tickerListener)
    }

    fun dispose() {
        ticker.onTick.remove(tickerListener)
        // This also drops every listener the clock added to ticks.
        ticks.removeAll()
    }
}
