package yo.lib.mp.gl.landscape.core;

/** The view a landscape builds for itself when it is bound to a context. */
public class LandscapeView extends LandscapeViewBase {
    public LandscapeView(Landscape landscape) {
        // All the view's behaviour is in LandscapeViewBase; Landscape.bindContext makes one of
        // these on each bind.
        super(landscape);
    }
}
