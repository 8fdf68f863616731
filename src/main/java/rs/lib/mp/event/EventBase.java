/*
 * Keeps a list of listeners for each event type string and calls them on dispatch; addListener and
 * removeListener only forward to the add and remove methods. Dispatch walks a copy of the list, so
 * a listener added or removed during a dispatch is first affected on the next one.
 */
package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dispatches events by their type to the listeners added for that type, in the order they were added. */
public class EventBase {
    private final Map<String, List<EventListener<? extends Event>>> listeners = new HashMap<>();

    public <T extends Event> void addEventListener(String type, EventListener<T> listener) {
        List<EventListener<? extends Event>> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        // A listener already added for this type is skipped, so one removal takes it off.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public <T extends Event> void removeEventListener(String type, EventListener<T> listener) {
        List<EventListener<? extends Event>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <T extends Event> void addListener(String type, EventListener<T> listener) {
        addEventListener(type, listener);
    }

    public <T extends Event> void removeListener(String type, EventListener<T> listener) {
        removeEventListener(type, listener);
    }

    public boolean hasEventListener(String type) {
        List<EventListener<? extends Event>> list = listeners.get(type);
        // A type whose listeners were all removed keeps its empty list, so emptiness is checked
        // too.
        return list != null && !list.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public void dispatchEvent(Event event) {
        List<EventListener<? extends Event>> list = listeners.get(event.type);
        if (list == null) {
            return;
        }
        for (EventListener<? extends Event> listener : new ArrayList<>(list)) {
            ((EventListener<Event>) listener).onEvent(event);
        }
    }
}
