package weather;

import rs.lib.mp.pixi.TextureAtlas;

/** The weather services that the stage's UI shares: the app's icons and the weather icons. */
public class WeatherSupport {
    private boolean disposed = false;
    private TextureAtlas icons;
    private TextureAtlas iconAtlas;

    /**
     * Loaded on first use, then the same atlas is returned each time.
     */
    public TextureAtlas getIcons() {
        if (icons == null) {
            icons = new TextureAtlas("ui/icons");
        }
        return icons;
    }

    public TextureAtlas getIconAtlas() {
        if (iconAtlas == null) {
            iconAtlas = new TextureAtlas("weather/icons");
        }
        return iconAtlas;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Only marks it disposed; both atlases are kept as they are.
     */
    public void dispose() {
        disposed = true;
    }
}
