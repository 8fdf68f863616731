package ui;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.DisplayObject;

/** Keeps the focused display object and hands it the input events that nothing else consumed. */
public class UiFocusManager {
    public final EventDispatcher<InteractionEvent> onFocusEvent = new EventDispatcher<>();
    private DisplayObject focused;

    public DisplayObject getFocused() {
        return focused;
    }

    public void setFocused(DisplayObject focused) {
        this.focused = focused;
    }

    public boolean handleEvent(InteractionEvent event) {
        // A disposed focus gets no events. Its reference stays until setFocused replaces it.
        if (focused == null || focused.isDisposed()) {
            return false;
        }
        onFocusEvent.dispatch(event);
        // The result is true only when a listener consumed the event.
        return event.consumed;
    }
}
