package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.MpPixiRenderer;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A landscape: a tree of parts under one root part, shown in its view, driven by its context.
 * The host binds the context, applies the info, calls init (which runs doInit, where a landscape
 * sets its root part) and gives it a size.
 */
public class Landscape {
    private String name;
    private LandscapeContext context;
    private LandscapeInfo info;
    private LandscapeView view;
    private LandscapePart rootPart;
    private boolean visible = true;
    private boolean initialized = false;
    private boolean disposed = false;
    private float landscapeWidth = -1f;
    private float landscapeHeight = -1f;

    private final EventListener<DeltaEvent> onContextChange = event -> {
        if (rootPart != null) {
            rootPart.contextChange((LandscapeContextDelta) event.delta);
        }
    };

    private final EventListener<Event> onPlayChange = event -> {
        if (rootPart != null) {
            rootPart.updatePlay();
        }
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

    public LandscapeView getView() {
        return view;
    }

    public LandscapeView getLandscapeView() {
        return view;
    }

    public LandscapePart getRootPart() {
        return rootPart;
    }

    public void bindContext(LandscapeContext context, LandscapeInfo info) {
        this.context = context;
        this.info = info;
        view = new LandscapeView(this);
        context.onChange.add(onContextChange);
        context.getOnPlayChange().add(onPlayChange);
    }

    public void applyInfo(LandscapeInfo info) {
        this.info = info;
        if (rootPart != null) {
            rootPart.landscapeChanged();
        }
    }

    public final void init() {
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
        if (rootPart != null) {
            rootPart.dispose();
        }
        rootPart = part;
        part.setLandscape(this);
        part.attach(view);
        part.layout();
    }

    public float getLandscapeWidth() {
        return landscapeWidth;
    }

    public float getLandscapeHeight() {
        return landscapeHeight;
    }

    /** Gives the landscape its size on screen and lays its parts out again. */
    public void setSize(float width, float height) {
        landscapeWidth = width;
        landscapeHeight = height;
        if (rootPart != null) {
            rootPart.layout();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (view != null) {
            view.setVisible(visible);
        }
        if (visible && rootPart != null) {
            rootPart.layout();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (rootPart != null) {
            rootPart.dispose();
        }
        if (context != null) {
            context.onChange.remove(onContextChange);
            context.getOnPlayChange().remove(onPlayChange);
        }
        if (view != null) {
            view.dispose();
        }
    }
}
