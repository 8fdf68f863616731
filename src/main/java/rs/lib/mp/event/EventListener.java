package rs.lib.mp.event;

/** Receives what an EventDispatcher dispatches. */
public interface EventListener<T> {
    /**
     * Gets the dispatched value, which is null from a dispatch without one.
     */
    void onEvent(T value);
}
