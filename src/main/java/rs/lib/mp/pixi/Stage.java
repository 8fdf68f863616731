package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.gl.ui.UiManager;

/** The root of a renderer's display tree. The stage made last is the current one. */
public class Stage extends Container {
    private static Stage current;

    public final MpPixiRenderer renderer;
    public final EventDispatcher<Event> onResize = new EventDispatcher<>();
    /** Tells the pointer events (press, move, release) that reach the stage. */
    public final rs.lib.mp.event.Signal<InteractionEvent> onMotion = new rs.lib.mp.event.Signal<>();
    private final EventDispatcher<Event> eventDispatcher = new EventDispatcher<>();
    private final UiManager uiManager = new UiManager();
    /**
     * Scratch arrays shared by every user on this stage: each call overwrites what the last one
     * left.
     */
    private final float[] tempColorTransform = new float[8];
    private final float[] tempTintTransform = new float[8];
    private final float[] tempLightTransform = new float[8];
    private float stageWidth;
    private float stageHeight;
    /** The pointer's press, until it moves or is released; its release then is a click. */
    private RsMotionEvent press;

    public Stage(MpPixiRenderer renderer) {
        this.renderer = renderer;
        setName("stage");
        setStage(this);
        // The newest stage becomes current. dispose clears it only if no later stage has replaced
        // it.
        current = this;
        renderer.setStage(this);
        // Motion events arrive through eventDispatcher. This listener turns them into onMotion and
        // clicks.
        eventDispatcher.add(event -> {
            if (event instanceof RsMotionEvent) {
                handleMotion((RsMotionEvent) event);
            }
        });
    }

    /** A pointer event handed to the stage: onMotion tells it; a press released with no move between is then a "click" for the stage's listeners. */
    private void handleMotion(RsMotionEvent e) {
        // onMotion hears every pointer event, before any click it leads to.
        onMotion.dispatch(e);
        // A press is remembered. A release with a press pending makes a click. Any other event,
        // such as a move, drops the press.
        if (e.isDown()) {
            press = e;
        } else if (e.isUp() && press != null) {
            press = null;
            eventDispatcher.dispatch(new InteractionEvent("click", e.getX(), e.getY()));
        } else {
            press = null;
        }
    }

    public static Stage current() {
        return current;
    }

    public MpPixiRenderer getRenderer() {
        return renderer;
    }

    /** The renderer's frame clock, that parts on this stage move by. */
    public rs.lib.mp.time.Ticker getTicker() {
        return renderer.ticker;
    }

    /** The clock of the stage's animation: while it is disabled, nothing on the stage moves. */
    public rs.lib.mp.time.Ticker getAnimation() {
        return renderer.ticker;
    }

    /** Scratch colour transforms, filled and handed on at once by their users. */
    public float[] tempColorTransform() {
        return tempColorTransform;
    }

    public float[] tempTintTransform() {
        return tempTintTransform;
    }

    public float[] tempLightTransform() {
        return tempLightTransform;
    }

    public UiManager uiManager() {
        return uiManager;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public EventDispatcher<Event> eventDispatcher() {
        return eventDispatcher;
    }

    public float getStageWidth() {
        return stageWidth;
    }

    public float getStageHeight() {
        return stageHeight;
    }

    /** Whether the stage is wider than it is high. */
    public boolean isLandscape() {
        // A square stage counts as not landscape.
        return stageWidth > stageHeight;
    }

    /** The screen's metrics: its density. */
    public UiManager getMetrics() {
        return uiManager;
    }

    public void setStageSize(float width, float height) {
        stageWidth = width;
        stageHeight = height;
        // The resize event is sent even when the size is unchanged. Listeners read the new size
        // from the stage.
        onResize.dispatch(new Event("resize"));
    }

    @Override
    public void dispose() {
        super.dispose();
        if (current == this) {
            current = null;
        }
    }
}
