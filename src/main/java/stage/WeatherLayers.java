package stage;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.pixi.Stage;

/** The stage's layers, bottom up: the landscape, the UI over it, and the wait screen over all. */
public class WeatherLayers {
    public final Container landscape = new Container("landscapeLayer");
    public final Container ui = new Container("uiLayer");
    public final Container top = new Container("topLayer");

    public WeatherLayers(MpPixiRenderer renderer) {
        Stage stage = renderer.getStage();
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
