package rs.lib.mp.event

/**
 * An event source whose listeners are plain functions; a function reference added and removed
 * again is found by equality, so `::onMotion` may be passed to both calls.
 */
class Signal<T> {
    private val listeners = ArrayList<(T?) -> Unit>()

    fun add(listener: (T?) -> Unit) {
        // Equal listeners are kept once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun remove(listener: (T?) -> Unit) {
        listeners.remove(listener)
    }

    fun subscribe(listener: (T?) -> Unit) = add(listener)

    fun unsubscribe(listener: (T?) -> Unit) = remove(listener)

    fun addListener(listener: (T?) -> Unit) = add(listener)

    fun removeListener(listener: (T?) -> Unit) = remove(listener)

    fun dispatch(value: T?) {
        // Iterates over a copy, so a listener may add or remove listeners while it runs; the
        // change applies from the next dispatch.
        for (listener in ArrayList(listeners)) listener(value)
    }
}
