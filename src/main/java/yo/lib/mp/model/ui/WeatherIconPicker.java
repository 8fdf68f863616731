package yo.lib.mp.model.ui;

/** Picks the weather icon that the stage's UI shows. */
public class WeatherIconPicker {
    private boolean disposed = false;

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * This only sets the flag that isDisposed reports; nothing else is released.
     */
    public void dispose() {
        disposed = true;
    }
}
