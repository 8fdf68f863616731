package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.SpriteTree;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A piece of a landscape in its tree of parts. When the landscape attaches it, the part gets its
 * view and a container in its parent's container, and its children follow it; detach reverses
 * that. While attached it plays when the context plays, and hears context changes and layouts.
 */
public class LandscapePart {
    private String name;
    private String baseUrl;
    private Landscape landscape;
    private LandscapePart parent;
    private final List<LandscapePart> children = new ArrayList<>();
    private LandscapeView partView;
    private Container container;
    private float distance = Float.NaN;
    private float parallaxDistance = Float.NaN;
    /**
     * NaN means unset: no pseudo z is applied to the container on attach.
     */
    private float pseudoZ = Float.NaN;
    private boolean foreground = false;
    private boolean transparent = false;
    private boolean initialized = false;
    private boolean attached = false;
    private boolean play = false;
    private boolean disposed = false;
    private boolean started = false;
    /**
     * True when the part works in its parent's container; the part then never disposes that
     * container nor sets its pseudo z.
     */
    private boolean sharesContainer = false;

    public LandscapePart() {
    }

    public LandscapePart(String name) {
        this.name = name;
    }

    public LandscapePart(String name, String baseUrl) {
        this.name = name;
        this.baseUrl = baseUrl;
    }

    public LandscapePart(Landscape landscape) {
        this.landscape = landscape;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapePart getParent() {
        return parent;
    }

    /**
     * The live list, not a copy; the tree walks iterate copies so a callback may add or remove
     * children.
     */
    public List<LandscapePart> getChildren() {
        return children;
    }

    public LandscapeView getPartView() {
        return partView;
    }

    public LandscapeView getView() {
        return partView;
    }

    /** The view's camera: the projector that draws the part's depth. */
    public projection.Projector getCamera() {
        return partView.getCamera();
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    public LandscapeInfo getLandscapeInfo() {
        return landscape.getInfo();
    }

    public Container getContainer() {
        return container;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /** How far the part is for the parallax when the view scrolls; NaN moves it with the view. */
    public float getParallaxDistance() {
        return parallaxDistance;
    }

    public void setParallaxDistance(float parallaxDistance) {
        this.parallaxDistance = parallaxDistance;
    }

    /** The depth the part is drawn at among the actors of its parent. */
    public float getPseudoZ() {
        return pseudoZ;
    }

    public void setPseudoZ(float pseudoZ) {
        this.pseudoZ = pseudoZ;
    }

    /** Drawn in front of the parts added after it in its parent. */
    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /** Lets touches through to what lies behind. */
    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /** Builds a symbol of the landscape's art, or null when the art has none of that name. */
    public DisplayObject buildDobForKeyOrNull(String key) {
        SpriteTree tree = landscape != null ? landscape.getSpriteTree() : null;
        return tree != null ? tree.buildDobForKeyOrNull(key) : null;
    }

    public DisplayObject buildDobForKey(String key) {
        DisplayObject dob = buildDobForKeyOrNull(key);
        if (dob == null) {
            throw new IllegalStateException("Symbol not found: " + key + " for " + this);
        }
        return dob;
    }

    /** A debug key or host event; true when the part or one of its children handled it. */
    public boolean specialEvent(String name) {
        // A detached part skips its own handler, but its children are still asked; the first one
        // that handles the event ends the walk.
        if (attached && doSpecialEvent(name)) {
            return true;
        }
        for (LandscapePart child : new ArrayList<>(children)) {
            if (child.specialEvent(name)) {
                return true;
            }
        }
        return false;
    }

    protected boolean doSpecialEvent(String name) {
        return false;
    }

    public void setDistanceColorTransform(DisplayObject dob, float distance) {
        setDistanceColorTransform(dob, distance, null);
    }

    /** Tints the display object as the context shows things at the distance (key: "light", "snow"). */
    public void setDistanceColorTransform(DisplayObject dob, float distance, String key) {
        float[] transform = new float[8];
        LandscapeColorTransform.updateColorTransform(getContext(), transform, distance, key);
        dob.setColorTransform(transform);
    }

    /** The view's vector scale; before the part has its view (as it sets itself up), its parent's. */
    public float getVectorScale() {
        // With no view anywhere up the parents, the scale is 1.
        return partView != null ? partView.getVectorScale() : parent != null ? parent.getVectorScale() : 1f;
    }

    public boolean isAttached() {
        return attached;
    }

    /** Whether the part's display shows: its container's visibility; shown before it attaches. */
    public boolean getVisible() {
        return container == null || container.isVisible();
    }

    public boolean isPlay() {
        return play;
    }

    /**
     * An attached parent attaches the new child at once; otherwise the child waits for the
     * parent's attach.
     */
    public void add(LandscapePart part) {
        children.add(part);
        part.parent = this;
        if (landscape != null) {
            part.setLandscape(landscape);
        }
        if (attached) {
            part.attach(partView);
        }
    }

    public void remove(LandscapePart part) {
        // A part that is not a child is left alone; a removed part is detached but not disposed.
        if (!children.remove(part)) {
            return;
        }
        if (part.attached) {
            part.detach();
        }
        part.parent = null;
    }

    /**
     * Passes the landscape down the whole subtree, so children added before the part joined a
     * landscape get it too.
     */
    void setLandscape(Landscape landscape) {
        this.landscape = landscape;
        for (LandscapePart child : children) {
            child.setLandscape(landscape);
        }
    }

    /** A task that loads what the part needs before it attaches, or null. */
    protected Task doCreatePreloadTask() {
        return null;
    }

    /**
     * The part's own preload goes into the group before its children's.
     */
    void collectPreloadTasks(CompositeTask group) {
        Task task = doCreatePreloadTask();
        if (task != null) {
            group.add(task);
        }
        for (LandscapePart child : new ArrayList<>(children)) {
            child.collectPreloadTasks(group);
        }
    }

    /**
     * Attaches the part, then its children, into the view; a part already attached is left as it
     * is.
     */
    void attach(LandscapeView view) {
        if (attached) {
            return;
        }
        // doInit runs once in the part's life, even across detach and attach.
        if (!initialized) {
            initialized = true;
            doInit();
        }
        partView = view;
        // The root part's container goes into the view's content.
        Container parentContainer = parent != null ? parent.container : view.getContent();
        container = doCreateContainer(parentContainer);
        if (!sharesContainer && !Float.isNaN(pseudoZ)) {
            rs.lib.mp.gl.actor.ActorUtil.setPseudoZ(container, pseudoZ);
        }
        // Set before doAttach and the children's attach, so a child added during doAttach attaches
        // at once.
        attached = true;
        doAttach();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.attach(view);
        }
        // doStart runs once, after the children are attached; a part attached again does not start
        // again.
        if (!started) {
            started = true;
            doStart();
        }
        doAfterAttach();
        // A part learns the play state it is attached in: paused too, which setPlay tells only as a change.
        if (!landscape.getContext().isPlay()) {
            doPlay(false);
        }
        updatePlay();
    }

    /** Once, before the part first attaches: it sets itself up (its distance...). */
    protected void doInit() {
    }

    /** The part's container, in its parent's container. */
    protected Container doCreateContainer(Container parentContainer) {
        // A part with no name has no display of its own: it works in its parent's container.
        if (name == null && parent != null) {
            sharesContainer = true;
            return parentContainer;
        }
        // A named part shows the landscape's art symbol of that name, when the art has one.
        SpriteTree art = landscape.getSpriteTree();
        // With no art loaded, a named part still gets an empty container of its name.
        DisplayObject symbol = name != null && art != null ? art.createSymbol(name) : null;
        Container result = symbol instanceof Container ? (Container) symbol : new Container(name);
        if (symbol != null && !(symbol instanceof Container)) {
            // A plain shape is the part's one child, where the art places it.
            result.setPosition(symbol.getX(), symbol.getY());
            // The shape's offset moves to its container, so it stays where the art drew it: a
            // shape at (40, 10) puts the container at (40, 10) and the shape at its origin.
            symbol.setPosition(0f, 0f);
            result.addChild(symbol);
        }
        parentContainer.addChild(result);
        return result;
    }

    protected void doDisposeContainer(Container container) {
        if (!sharesContainer) {
            container.dispose();
        }
    }

    /** Once, at the first attach, after the preload and its children's attach: the part builds what it holds. */
    protected void doStart() {
    }

    public boolean isStarted() {
        return started;
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    void detach() {
        if (!attached) {
            return;
        }
        // The part stops playing before its children detach and before doDetach.
        setPlay(false);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.detach();
        }
        doDetach();
        // attached drops only after doDetach, so doDetach still sees the part attached with its
        // container.
        attached = false;
        if (container != null) {
            doDisposeContainer(container);
            container = null;
        }
    }

    protected void doDetach() {
    }

    void updatePlay() {
        // A detached part never plays; doPlay is called only when the state changes.
        setPlay(attached && landscape.getContext().isPlay());
        for (LandscapePart child : new ArrayList<>(children)) {
            child.updatePlay();
        }
    }

    private void setPlay(boolean play) {
        if (this.play == play) {
            return;
        }
        this.play = play;
        doPlay(play);
    }

    protected void doPlay(boolean play) {
    }

    void contextChange(LandscapeContextDelta delta) {
        // A detached part and its whole subtree hear nothing.
        if (!attached) {
            return;
        }
        doLandscapeContextChange(delta);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.contextChange(delta);
        }
    }

    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    }

    void layout() {
        if (!attached) {
            return;
        }
        doLayout();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.layout();
        }
    }

    protected void doLayout() {
    }

    void landscapeChanged() {
        if (!attached) {
            return;
        }
        onLandscapeChanged();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.landscapeChanged();
        }
    }

    protected void onLandscapeChanged() {
    }

    /** How much the part moves when the view scrolls; a part at no set distance moves with it. */
    public float getParallax(float scrollRange, float x, float y) {
        // 1 means the part moves fully with the scroll.
        return 1f;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // A disposed part leaves its parent.
        if (parent != null) {
            parent.remove(this);
        }
        // Leaving the parent already detaches an attached part; then the children are disposed,
        // then doDispose runs.
        detach();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.dispose();
        }
        doDispose();
        // Set only after doDispose, so isDisposed is still false inside it.
        disposed = true;
    }

    protected void doDispose() {
    }

    @Override
    public String toString() {
        // For example, Creature "tree", or just Creature for a part with no name.
        return getClass().getSimpleName() + (name != null ? " \"" + name + "\"" : "");
    }
}
