package yo.lib.mp.gl.landscape.core;

import projection.Projector;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.MpPixiRenderer;
import yo.lib.mp.gl.landscape.context.LandscapeContext;

/** The display of a landscape: its content, the context it shows, its vector scale and projector. */
public class LandscapeViewBase extends Container {
    public final Landscape landscape;
    private final LandscapeViewContent content = new LandscapeViewContent();
    private Projector projector;
    private float vectorScale = 1f;

    public LandscapeViewBase(Landscape landscape) {
        this.landscape = landscape;
        setName("landscapeView");
        addChild(content);
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    public MpPixiRenderer getRenderer() {
        return landscape.getRenderer();
    }

    public LandscapeViewContent getContent() {
        return content;
    }

    public float getVectorScale() {
        return vectorScale;
    }

    public void setVectorScale(float vectorScale) {
        this.vectorScale = vectorScale;
    }

    public boolean hasProjector() {
        return projector != null;
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
    }
}
