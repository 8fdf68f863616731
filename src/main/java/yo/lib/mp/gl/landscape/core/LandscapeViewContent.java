package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.Container;

/** What a landscape view shows: the sky dome behind, then the parts' containers. */
public class LandscapeViewContent extends Container {
    /**
     * The sky dome is the first child, so the parts' containers added later draw over it.
     */
    private final SphereView sphereView = new SphereView();

    public LandscapeViewContent() {
        setName("content");
        // Added in the constructor so nothing added afterwards can end up behind the dome.
        addChild(sphereView);
    }

    public SphereView getSphereView() {
        return sphereView;
    }
}
