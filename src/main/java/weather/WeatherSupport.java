package weather;

/** The weather services that the stage's UI shares. */
public class WeatherSupport {
    private boolean disposed = false;

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
