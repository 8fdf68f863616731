package yo.lib.mp.gl.landscape.core;

import projection.Projector;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.gl.actor.ActorBase;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayBounds;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.PixiPoint;
import terrain.HeightMap;
import rs.lib.mp.pixi.MpPixiRenderer;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeTransform;

/** The display of a landscape: its content, the context it shows, its vector scale and projector. */
public class LandscapeViewBase extends Container {
    public final Landscape landscape;
    /**
     * The view's one child. The parts draw into it, and its scale and position are the view's
     * transform.
     */
    private final LandscapeViewContent content = new LandscapeViewContent();
    private Projector projector;
    private float vectorScale = 1f;
    private float marginTop;
    private float marginBottom;
    private float zoom = 1f;
    private float defaultParallaxDistance = Float.NaN;
    private boolean panEnabled = true;
    /**
     * NaN until setSize; getWidth and getHeight use these only while the landscape has no size.
     */
    private float viewWidth = Float.NaN;
    private float viewHeight = Float.NaN;
    private final RootParts rootParts = new RootParts();
    private float parallaxShiftX;
    private float parallaxShiftY;
    private float parallaxFactor = 1f;
    private float focalDistance = Float.NaN;
    private HeightMap heightMap;
    /**
     * Empty until measureScene runs on attach; fitContent does nothing while it is.
     */
    private Rectangle scene = new Rectangle();
    /** The camera of the height map, made the first time it is asked for. */
    private Projector groundCamera;
    /** Tells that the parallax shift, factor or focal distance changed. */
    public final EventDispatcher<Event> onViewChange = new EventDispatcher<>();

    public LandscapeViewBase(Landscape landscape) {
        this.landscape = landscape;
        setName("landscapeView");
        addChild(content);
    }

    public Landscape getLandscape() {
        return landscape;
    }

    /** The app's stage the landscape is shown on. */
    public stage.WeatherStage getYostage() {
        // Throws ClassCastException when the stage is not a WeatherStage.
        return (stage.WeatherStage) getContext().getStage();
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    public MpPixiRenderer getRenderer() {
        return landscape.getRenderer();
    }

    /** The view's display object: the view itself. */
    public LandscapeViewBase requireDob() {
        return this;
    }

    /** Builds a symbol of the landscape's art. */
    public rs.lib.mp.pixi.DisplayObject buildDobForKey(String key) {
        // Needs the art loaded: before that, the landscape's sprite tree is null.
        return landscape.getSpriteTree().buildDobForKey(key);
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

    /** The landscape's size in pixels: the manifest's size at the vector scale, else its scene's, else the view's. */
    public int getPixelWidth() {
        float width = landscape.getInfo() != null ? landscape.getInfo().getManifest().getWidth() : -1f;
        // A manifest width of 800 at vector scale 2 gives 1600; the cast drops any fraction.
        return (int) (width > 0f ? width * vectorScale : scene.width > 0f ? scene.width : getWidth());
    }

    public int getPixelHeight() {
        float height = landscape.getInfo() != null ? landscape.getInfo().getManifest().getHeight() : -1f;
        return (int) (height > 0f ? height * vectorScale : scene.height > 0f ? scene.height : getHeight());
    }

    /** The landscape's scene, in the content's pixels: from its origin to the far edges of what its parts draw (not its actors nor the sky behind). */
    public Rectangle getScene() {
        return scene;
    }

    /** Measures the scene, once the parts are attached. */
    void measureScene() {
        LandscapePart root = landscape.getRootPart();
        Rectangle drawn = root == null ? new Rectangle() : DisplayBounds.compute(content,
            dob -> !(dob instanceof ActorBase) && (dob.getParent() != content || dob == root.getContainer()));
        // The scene starts at the content's origin: a drawing from x 100 to 500 gives width 500,
        // and bounds wholly left of or above the origin give size 0.
        scene = new Rectangle(0f, 0f, Math.max(0f, drawn.x + drawn.width), Math.max(0f, drawn.y + drawn.height));
    }

    /**
     * A landscape seen on its ground (a street) shows its scene as the content scale, margins and
     * zoom say: scaled by the zoom to cover the view's width and its height less the margins (vector
     * units at the content scale), centred across, the scene's bottom less its bottom margin at the
     * view's bottom.
     */
    void fitContent() {
        float width = getWidth();
        float height = getHeight();
        float bottom = marginBottom * vectorScale;
        // Both margins are in vector units at the content scale: with scene height 900, top margin
        // 0 and bottom 100 px, shown is 800.
        float shown = scene.height - marginTop * vectorScale - bottom;
        Projector ground = getProjector();
        // Nothing changes without a ground projector, a measured scene with some height left
        // between the margins, or a view size; NaN sizes fail the > 0 tests.
        if (ground == null || !ground.hasGround() || scene.width <= 0f || shown <= 0f || !(width > 0f) || !(height > 0f)) {
            return;
        }
        // The larger ratio makes the scene cover both ways. With a 1000×600 view, a scene 2000
        // wide, 800 shown and zoom 1: max(0.5, 0.75) = 0.75.
        float s = zoom * Math.max(width / scene.width, height / shown);
        content.setScale(s);
        // Continuing: x = (1000 - 1500) / 2 = -250, centred; y = 600 - (900 - 100) * 0.75 = 0,
        // putting the scene's bottom less its margin at the view's bottom.
        content.setPosition((width - scene.width * s) / 2f, height - (scene.height - bottom) * s);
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

    public RootParts getParts() {
        return rootParts;
    }

    /** The view's shift at the focal distance; things farther away shift less. */
    public void setParallaxShift(float x, float y) {
        parallaxShiftX = x;
        parallaxShiftY = y;
        // Each of these setters dispatches, even when the value is unchanged.
        onViewChange.dispatch(new Event("viewChange"));
    }

    public void setParallaxFactor(float factor) {
        parallaxFactor = factor;
        onViewChange.dispatch(new Event("viewChange"));
    }

    /** The distance whose things shift by the whole parallax shift. */
    public void setFocalDistance(float distance) {
        focalDistance = distance;
        onViewChange.dispatch(new Event("viewChange"));
    }

    public float getFocalDistance() {
        return focalDistance;
    }

    /** The shift on screen of a thing at the given distance: the view's shift scaled by focal distance / distance. */
    public PixiPoint projectDistance(float distance) {
        // Without a focal distance there is no shift. With shift 30, factor 1, focal distance 100
        // and distance 200: k = 0.5 and the shift is 15.
        float k = Float.isNaN(focalDistance) ? 0f : parallaxFactor * focalDistance / distance;
        return new PixiPoint(parallaxShiftX * k, parallaxShiftY * k);
    }

    /** The ground: which depth stands at which height of the view. */
    public HeightMap getHeightMap() {
        return heightMap;
    }

    public void setHeightMap(HeightMap heightMap) {
        this.heightMap = heightMap;
        // Drops the cached ground camera, so the next getCamera builds one on the new map.
        groundCamera = null;
    }

    public final class RootParts {
        public void add(LandscapePart part) {
            LandscapePart root = landscape.getRootPart();
            // The first part becomes the landscape's root; later ones become children of that
            // root.
            if (root == null) {
                landscape.setRootPart(part);
            } else {
                root.add(part);
            }
        }
    }

    /** The view's display object: the view itself. */
    public Container getDob() {
        return this;
    }

    public float getViewportWidth() {
        return getWidth();
    }

    /** Whether depths can be turned into distances: through the projector, else the ground's depth factor. */
    public boolean hasCamera() {
        return projector != null || heightMap != null;
    }

    public Projector getCamera() {
        // A set projector wins over the height map.
        if (projector != null) {
            return projector;
        }
        if (groundCamera == null) {
            // Captures the map in use now; setHeightMap clears the cache, so a new map gets a new
            // camera.
            final HeightMap ground = heightMap;
            groundCamera = new Projector() {
                @Override
                public boolean hasGround() {
                    return true;
                }

                /** The ground's depth at the height y of the view. */
                @Override
                public float project(float y) {
                    return ground.heightAt(y);
                }

                @Override
                public float getGroundY(float z) {
                    return ground.yAt(z);
                }

                /** Things keep their size at every depth of the ground. */
                @Override
                public float projectZ(float z) {
                    return 1f;
                }
            };
            // Needs a height map when no projector is set; the map's depth factor becomes the
            // focal length.
            groundCamera.focalLength = heightMap.getDepthFactor();
        }
        return groundCamera;
    }

    /** The view's own size, until the landscape gets one. */
    public void setSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
    }

    public float getViewWidth() {
        return getWidth();
    }

    /** The x on the view (its pixels, as the stage shows them) of an x in the content's pixels. */
    public float toViewX(float contentX) {
        // With content x -250 and scale 0.75, content x 400 shows at -250 + 300 = 50; toContentX
        // reverses it.
        return content.getX() + contentX * content.getScaleX();
    }

    /** The stereo pan of a sound at an x on the view: -1 at its left edge, 0 mid-view, 1 at its right edge, clamped. */
    public float toPan(float viewX) {
        // With a view width of 800, an x of 200 gives 200 / 800 * 2 - 1 = -0.5.
        return Math.min(1f, Math.max(-1f, viewX / getViewWidth() * 2 - 1));
    }

    /** The x in the content's pixels seen at an x on the view. */
    public float toContentX(float viewX) {
        return (viewX - content.getX()) / content.getScaleX();
    }

    /** The y in the content's pixels seen at a y on the view. */
    public float toContentY(float viewY) {
        return (viewY - content.getY()) / content.getScaleY();
    }

    /** The width of the view on the screen. */
    public float getScreenWidth() {
        return getViewWidth();
    }

    /** The landscape's width on screen once it has one, else what the content spans. */
    @Override
    public float getWidth() {
        float width = landscape.landscapeWidth;
        // The landscape's size wins once given (0 counts, as unset is -1), then the view's own
        // setSize, then what the content spans.
        return width >= 0f ? width : !Float.isNaN(viewWidth) ? viewWidth : super.getWidth();
    }

    @Override
    public float getHeight() {
        float height = landscape.landscapeHeight;
        return height >= 0f ? height : !Float.isNaN(viewHeight) ? viewHeight : super.getHeight();
    }

    public float getScale() {
        return getScaleX();
    }

    public boolean hasProjector() {
        return getProjector() != null;
    }

    /** The projector; a view without one but with a ground height map sees through its camera. */
    public Projector getProjector() {
        // With neither a projector nor a height map, this is null.
        return projector == null && heightMap != null ? getCamera() : projector;
    }

    /** Sees the landscape through the camera: the projector follows it and the view's size. */
    public void setCamera(CameraSettings camera) {
        // The projector's centre comes from the view's size at this call: a 1000×600 view centres
        // at (500, 300); a later resize does not move it.
        Projector p = new Projector(camera.getWidth(), getWidth() / 2f, getHeight() / 2f);
        p.offsetX = camera.getOffsetX();
        p.offsetY = camera.getOffsetY();
        p.offsetZ = camera.getOffsetZ();
        setProjector(p);
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
    }
}
