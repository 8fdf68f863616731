package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A signal: listeners are called in the order they were added. A listener added or removed during a
 * dispatch takes effect from the next dispatch. A listener of a wider type (of any event) may listen.
 */
public class EventDispatcher<T> {
    private final List<EventListener<? super T>> listeners = new ArrayList<>();
    private final List<EventListener<? super T>> onceListeners = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        // Adding a listener already present keeps the single entry and its place in the order.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addOnce(EventListener<? super T> listener) {
        add(listener, true);
    }

    /** With once set, the listener is removed after its first call. */
    public void add(EventListener<? super T> listener, boolean once) {
        add(listener);
        if (once) {
            // A listener added plainly and then added once becomes a once listener.
            onceListeners.add(listener);
        }
    }

    /** Adds a listener that is removed after its first call. */
    public void once(EventListener<? super T> listener) {
        add(listener, true);
    }

    public void addListener(EventListener<? super T> listener) {
        add(listener);
    }

    public void remove(EventListener<? super T> listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void removeListener(EventListener<? super T> listener) {
        remove(listener);
    }

    public boolean has(EventListener<? super T> listener) {
        return listeners.contains(listener);
    }

    public void removeAll() {
        listeners.clear();
        onceListeners.clear();
    }

    public void dispatch() {
        dispatch(null);
    }

    public void dispatch(T value) {
        if (listeners.isEmpty()) {
            return;
        }
        // Iterates over a copy, so a listener added or removed during this pass changes only the
        // next dispatch. A listener removed by an earlier one in this pass is still called.
        for (EventListener<? super T> listener : new ArrayList<>(listeners)) {
            // A once listener is dropped before it is called, so a dispatch from inside its own
            // call does not reach it again.
            if (onceListeners.remove(listener)) {
                listeners.remove(listener);
            }
            listener.onEvent(value);
        }
    }
}
