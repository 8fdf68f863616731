package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A signal: listeners are called in the order they were added. A listener added or removed during a
 * dispatch takes effect from the next dispatch.
 */
public class EventDispatcher<T> {
    private final List<EventListener<T>> listeners = new ArrayList<>();
    private final List<EventListener<T>> onceListeners = new ArrayList<>();

    public void add(EventListener<T> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** With once set, the listener is removed after its first call. */
    public void add(EventListener<T> listener, boolean once) {
        add(listener);
        if (once) {
            onceListeners.add(listener);
        }
    }

    public void addListener(EventListener<T> listener) {
        add(listener);
    }

    public void remove(EventListener<T> listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void removeListener(EventListener<T> listener) {
        remove(listener);
    }

    public boolean has(EventListener<T> listener) {
        return listeners.contains(listener);
    }

    public void removeAll() {
        listeners.clear();
        onceListeners.clear();
    }

    public void dispatch(T value) {
        if (listeners.isEmpty()) {
            return;
        }
        for (EventListener<T> listener : new ArrayList<>(listeners)) {
            if (onceListeners.remove(listener)) {
                listeners.remove(listener);
            }
            listener.onEvent(value);
        }
    }
}
