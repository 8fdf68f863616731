package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.pixi.SpriteTree;
import rs.lib.mp.pixi.SpriteTreeLoadTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A landscape: a tree of parts under one root part, shown in its view, driven by its context.
 * The host binds the context, applies the info, calls init (which runs doInit, where a landscape
 * sets its root part), runs the load task (the landscape's art, then the parts' preload tasks;
 * when it succeeds the parts attach) and gives it a size.
 */
public class Landscape {
    private String name;
    private LandscapeContext context;
    private LandscapeInfo info;
    private final landscape.LandscapeModel model = new landscape.LandscapeModel();
    private LandscapeView view;
    private LandscapePart rootPart;
    private SpriteTree spriteTree;
    protected String spriteTreePath;
    private boolean attached = false;
    private boolean visible = true;
    private boolean initialized = false;
    private boolean disposed = false;
    /** The landscape's size on screen, -1 until it is given. */
    float landscapeWidth = -1f;
    float landscapeHeight = -1f;

    /**
     * Held in a field so dispose can remove the very listener bindContext added.
     */
    private final EventListener<DeltaEvent> onContextChange = event -> {
        // The art's seasonal parts follow the season as the moment or place changes, before the parts hear of it.
        if (spriteTree != null) {
            spriteTree.setSeason(getContext().getSeasonInfo().getSeasonId());
        }
        if (rootPart != null) {
            rootPart.contextChange((LandscapeContextDelta) event.delta);
        }
    };

    private final EventListener<Event> onPlayChange = event -> {
        if (rootPart != null) {
            rootPart.updatePlay();
        }
        // Runs after the parts have updated their play, so the landscape sees them in the new
        // state.
        doPlayChange(context.isPlay());
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LandscapeContext getContext() {
        return context;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    public LandscapeInfo getLandscapeInfo() {
        return info;
    }

    public MpPixiRenderer getRenderer() {
        return context.renderer;
    }

    /** The renderer, that hosts the stage the landscape is shown on. */
    public MpPixiRenderer getStageHost() {
        return getRenderer();
    }

    public landscape.LandscapeModel getModel() {
        return model;
    }

    /** The view the landscape is seen through; its container holds the landscape's pixels. */
    public LandscapeView getViewport() {
        return view;
    }

    /** The ticker that moves the landscape: its stage's. */
    public rs.lib.mp.time.Ticker getTicker() {
        return context.getStage().getTicker();
    }

    public LandscapeView getView() {
        return view;
    }

    public LandscapeView getLandscapeView() {
        return view;
    }

    /** Makes the given view the landscape's view, in the old one's place on the stage. */
    public void setMainView(LandscapeView mainView) {
        LandscapeView old = view;
        view = mainView;
        // Setting the same view again does nothing; the old view is disposed even when it had no
        // parent.
        if (old != null && old != mainView) {
            DisplayObjectContainer parent = old.getParent();
            if (parent != null) {
                // Inserted at the old view's index before the old one is removed, so the index is
                // still valid and the stacking order is kept.
                parent.addChildAt(mainView, parent.getChildIndex(old));
                parent.removeChild(old);
            }
            old.dispose();
        }
    }

    public void setLandscapeView(LandscapeView view) {
        setMainView(view);
    }

    public projection.Projector getProjector() {
        return view.getProjector();
    }

    public boolean isPlay() {
        return context.isPlay();
    }

    protected void doPlayChange(boolean isPlay) {
    }

    /** Sets the scene up for a still shot; the callback runs when it is ready. */
    public void prepareShot(String shotId, Runnable callback) {
        callback.run();
    }

    /** Sets the scene up for a recorded track. */
    public void prepareTrack(String trackId) {
    }

    /** Stages the still scene of the id (prepareShot); the callback runs when it is ready. */
    public void playShot(String shotId, Runnable callback) {
        prepareShot(shotId, callback);
    }

    /** Stages the moving scene of the id (prepareTrack). */
    public void playTrack(String trackId) {
        prepareTrack(trackId);
    }

    /** The resource folder of the landscape's art, read by the load task. */
    public void setSpriteTreePath(String spriteTreePath) {
        this.spriteTreePath = spriteTreePath;
    }

    public LandscapePart getRootPart() {
        return rootPart;
    }

    public void bindContext(LandscapeContext context, LandscapeInfo info) {
        this.context = context;
        this.info = info;
        model.setMainInfo(info);
        // The view is made here, so getView, setSize and attach need bindContext to have run
        // first.
        view = new LandscapeView(this);
        context.onChange.add(onContextChange);
        context.getOnPlayChange().add(onPlayChange);
    }

    public void applyInfo(LandscapeInfo info) {
        this.info = info;
        model.setMainInfo(info);
        if (rootPart != null) {
            rootPart.landscapeChanged();
        }
    }

    public final void init() {
        // doInit runs at most once; later calls return at once.
        if (initialized) {
            return;
        }
        initialized = true;
        doInit();
    }

    protected void doInit() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setRootPart(LandscapePart part) {
        // The previous root is disposed before the new one takes its place.
        if (rootPart != null) {
            rootPart.dispose();
        }
        rootPart = part;
        part.setLandscape(this);
        // Before the landscape attaches, the new root waits for attach(); after that, it attaches
        // and lays out at once.
        if (attached) {
            part.attach(view);
            part.layout();
        }
    }

    public SpriteTree getSpriteTree() {
        return spriteTree;
    }

    public void setSpriteTree(SpriteTree spriteTree) {
        this.spriteTree = spriteTree;
    }

    /** Loads the landscape's art and its parts' preloads; when it succeeds, the parts attach. */
    public Task createLoadTask() {
        CompositeTask task = new CompositeTask();
        task.setName("load " + name);
        // With no path, or with art already given through setSpriteTree, no tree task is added and
        // the composite holds only preloads.
        if (spriteTreePath != null && spriteTree == null) {
            SpriteTreeLoadTask treeTask = new SpriteTreeLoadTask(getRenderer(), spriteTreePath);
            treeTask.onFinishSignal.add(event -> {
                spriteTree = treeTask.getSpriteTree();
                // The art of the season at the moment the landscape is shown.
                if (spriteTree != null) spriteTree.setSeason(getContext().getSeasonInfo().getSeasonId());
            });
            task.add(treeTask);
        }
        // Preloads are collected now; parts added to the tree after this call add no preload task
        // to it.
        if (rootPart != null) {
            rootPart.collectPreloadTasks(task);
        }
        task.onFinishSignal.add(event -> {
            // A load that does not succeed leaves the parts unattached; attach() can still be
            // called directly.
            if (task.isSuccess()) {
                attach();
            }
        });
        return task;
    }

    /** The stage the landscape is shown on; it must have one. */
    public rs.lib.mp.pixi.Stage requireStage() {
        rs.lib.mp.pixi.Stage stage = getContext().getStage();
        if (stage == null) {
            throw new IllegalStateException("Landscape has no stage");
        }
        return stage;
    }

    public boolean isAttached() {
        return attached;
    }

    /** Attaches the parts; the load task does it once the art is there. */
    public void attach() {
        // attach runs once; a disposed landscape never attaches, even when its load finishes
        // later.
        if (attached || disposed) {
            return;
        }
        attached = true;
        if (rootPart != null) {
            rootPart.attach(view);
            // The scene is measured once the parts have drawn into the content, so fitContent has
            // a size to fit before the parts lay out.
            view.measureScene();
            view.fitContent();
            rootPart.layout();
        }
        // onLoaded runs even when there is no root part.
        onLoaded();
    }

    /** The parts are attached. */
    protected void onLoaded() {
    }

    /** Sets the view's camera for the landscape's size. */
    protected void configureCamera() {
    }

    /** The landscape's width in its content's pixels: from the content's origin to the view's right edge (the size on screen where the content is neither scaled nor panned). */
    public float getLandscapeWidth() {
        // -1 is returned as it is before a size is given. With width 1000, content x -200 and
        // scale 2: (1000 + 200) / 2 = 600.
        return landscapeWidth < 0f ? landscapeWidth : (landscapeWidth - view.getContent().getX()) / view.getContent().getScaleX();
    }

    /** The landscape's height in its content's pixels: from the content's origin to the view's bottom edge. */
    public float getLandscapeHeight() {
        // Same as the width: height 600, content y 0, scale 0.75 gives 800.
        return landscapeHeight < 0f ? landscapeHeight : (landscapeHeight - view.getContent().getY()) / view.getContent().getScaleY();
    }

    /** Gives the landscape its size on screen and lays its parts out again. */
    public void setSize(float width, float height) {
        landscapeWidth = width;
        landscapeHeight = height;
        // configureCamera runs before fitContent, so a camera set there decides whether there is a
        // ground projector to fit the content by.
        configureCamera();
        view.fitContent();
        if (rootPart != null) {
            rootPart.layout();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // The view is null before bindContext; the flag is still kept.
        if (view != null) {
            view.setVisible(visible);
        }
        // Hiding does not lay out; showing lays the parts out again for the current size.
        if (visible && rootPart != null) {
            rootPart.layout();
        }
    }

    protected void doDispose() {
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // Set first, so a load finishing afterwards does not attach.
        disposed = true;
        // The parts go before doDispose and before the view they drew in.
        if (rootPart != null) {
            rootPart.dispose();
        }
        doDispose();
        // The context outlives the landscape, so the listeners bindContext added are taken off it.
        if (context != null) {
            context.onChange.remove(onContextChange);
            context.getOnPlayChange().remove(onPlayChange);
        }
        if (view != null) {
            view.dispose();
        }
    }
}
