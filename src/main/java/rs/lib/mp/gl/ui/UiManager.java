/*
 * Holds one stage's UI state: a focus manager, a density that starts at 1, a theme built here, and
 * at most one pending cancellable action.
 */
package rs.lib.mp.gl.ui;

import ui.UiFocusManager;

/** The stage's UI services: density, focus and the pending cancellable action. */
public class UiManager {
    public interface Cancellable {
        void cancel();
    }

    private final UiFocusManager focusManager = new UiFocusManager();
    private Cancellable activeCancellable;
    private float density = 1f;
    private final Theme theme = new Theme(new text.FontStyle("SansSerif", 16f, 0xFFFFFF));

    public UiFocusManager focusManager() {
        return focusManager;
    }

    public Cancellable activeCancellable() {
        return activeCancellable;
    }

    /**
     * Only stores the new action; the one it replaces is not cancelled.
     */
    public void setActiveCancellable(Cancellable cancellable) {
        activeCancellable = cancellable;
    }

    public Theme getTheme() {
        return theme;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }
}
