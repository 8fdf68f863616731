package stage;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.pixi.Stage;

/** The stage's layers, bottom up: the landscape, the UI over it, and the wait screen over all. */
public class WeatherLayers {
    public final Container landscape = new Container("landscapeLayer");
    public final Container ui = new Container("uiLayer");
    public final Container top = new Container("topLayer");

    /** The art the stage shares with every landscape on it. */
    public static class Assets {
        /** The symbols drawn over any landscape (hearts...), where one is loaded. */
        public rs.lib.mp.pixi.SpriteTree spriteSource;
        private Atlas atlas;

        /** The textures any landscape may draw with (the puffs of smoke and steam), read on first use. */
        public Atlas getAtlas() {
            // The atlas is made on first call; a stage that never asks for it never reads it.
            if (atlas == null) {
                atlas = new Atlas();
            }
            return atlas;
        }
    }

    /** The stage's shared textures, read from the data file `stage/assets/atlas.json`. */
    public static class Atlas {
        public final rs.lib.mp.pixi.TextureAtlas textureAtlas = new rs.lib.mp.pixi.TextureAtlas("stage/assets");
    }

    private final Assets assets = new Assets();

    public Assets getAssets() {
        return assets;
    }

    public WeatherLayers(MpPixiRenderer renderer) {
        Stage stage = renderer.getStage();
        // Adding order is drawing order: each later layer is drawn over the earlier ones.
        stage.addChild(landscape);
        stage.addChild(ui);
        stage.addChild(top);
    }

    public void dispose() {
        landscape.dispose();
        ui.dispose();
        top.dispose();
    }
}
