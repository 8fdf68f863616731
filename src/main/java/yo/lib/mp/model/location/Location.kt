package yo.lib.mp.model.location

import core.Callback
import core.Platform
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/** A selectable place: select(id) loads its info from the manager and tells onChange. */
class Location(val manager: LocationManager, val name: String) {
    val onChange = EventDispatcher<Event>()
    private var id: String? = null
    private var info: LocationInfo? = null
    private var disposed = false

    fun getId(): String? = id

    fun getInfo(): LocationInfo? = info

    fun requireInfo(): LocationInfo = checkNotNull(info) { "Location $name has no info" }

    fun isStubLocation(): Boolean = id == LocationManager.STUB_ID

    /** Selects the place; the info is loaded on the main thread, then the callback runs. */
    fun select(id: String, callback: Callback?) {
        // Posted even when called on the main thread, so id and info change only later and there.
        Platform.getMainThread().post {
            // Selects posted before dispose are dropped.
            if (!disposed) {
                this.id = id
                // Null when the manager lacks the id; requireInfo then throws.
                info = manager.getInfo(id)
                onChange.dispatch(Event("change"))
                callback?.run()
            }
        }
    }

    /**
     * Unlike select, this clears and tells onChange at once on the calling thread.
     */
    fun reset() {
        id = null
        info = null
        onChange.dispatch(Event("change"))
    }

    fun dispose() {
        disposed = true
        onChange.removeAll()
    }
}
