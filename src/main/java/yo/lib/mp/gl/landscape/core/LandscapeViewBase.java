package yo.lib.mp.gl.landscape.core;

import projection.Projector;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.MpPixiRenderer;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeTransform;

/** The display of a landscape: its content, the context it shows, its vector scale and projector. */
public class LandscapeViewBase extends Container {
    public final Landscape landscape;
    private final LandscapeViewContent content = new LandscapeViewContent();
    private Projector projector;
    private float vectorScale = 1f;
    private float marginTop;
    private float marginBottom;
    private float zoom = 1f;
    private float defaultParallaxDistance = Float.NaN;
    private boolean panEnabled = true;
    private final RootParts rootParts = new RootParts();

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

    /** The container of the landscape's pixels, that the view's transform scales and pans. */
    public Container getContainer() {
        return content;
    }

    /** Whether the user may pan the view. */
    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    /** The landscape's size in pixels: the manifest's size at the vector scale, else the view's. */
    public int getPixelWidth() {
        float width = landscape.getInfo() != null ? landscape.getInfo().getManifest().getWidth() : -1f;
        return (int) (width > 0f ? width * vectorScale : getWidth());
    }

    public int getPixelHeight() {
        float height = landscape.getInfo() != null ? landscape.getInfo().getManifest().getHeight() : -1f;
        return (int) (height > 0f ? height * vectorScale : getHeight());
    }

    /** The record of what the view shows. */
    public LandscapeInfo getViewInfo() {
        return landscape.getInfo();
    }

    /** Shows the landscape's pixels at the transform's scale, their origin at its pan. */
    public void applyTransform(LandscapeTransform transform) {
        content.setScale(transform.getScale());
        content.setPosition(transform.getPan().x, transform.getPan().y);
    }

    public float getVectorScale() {
        return vectorScale;
    }

    public void setVectorScale(float vectorScale) {
        this.vectorScale = vectorScale;
    }

    /** The scale of the art's vector coordinates on screen. */
    public void setContentScale(float contentScale) {
        setVectorScale(contentScale);
    }

    public void setMargins(float top, float bottom) {
        marginTop = top;
        marginBottom = bottom;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** The parallax distance of the parts that set none. */
    public float getDefaultParallaxDistance() {
        return defaultParallaxDistance;
    }

    public void setDefaultParallaxDistance(float distance) {
        defaultParallaxDistance = distance;
    }

    /** The landscape's root parts: the first added becomes the root, later ones join it. */
    public RootParts getRootParts() {
        return rootParts;
    }

    public final class RootParts {
        public void add(LandscapePart part) {
            LandscapePart root = landscape.getRootPart();
            if (root == null) {
                landscape.setRootPart(part);
            } else {
                root.add(part);
            }
        }
    }

    public float getViewWidth() {
        return getWidth();
    }

    /** The landscape's width once it has one, else what the content spans. */
    @Override
    public float getWidth() {
        float width = landscape.getLandscapeWidth();
        return width >= 0f ? width : super.getWidth();
    }

    @Override
    public float getHeight() {
        float height = landscape.getLandscapeHeight();
        return height >= 0f ? height : super.getHeight();
    }

    public float getScale() {
        return getScaleX();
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
