package rs.lib.mp.gl.actor;

import projection.Projector;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayBounds;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.PixiPoint;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.Ticker;
import script.Script;

/**
 * The body of an Actor: a thing that moves in the world: it holds its content and its world position and velocity. While
 * it plays and has a ticker it moves on every tick; with a projector its position on screen and its
 * scale follow its world position.
 */
public class ActorBase extends Container {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    public final DisplayObject content;
    private float worldX;
    private float worldY;
    private float worldZ;
    public float vx;
    public float vy;
    public float vz;
    private int direction = DIRECTION_RIGHT;
    private float scale = 1f;
    private boolean play = false;
    private Ticker ticker;
    private Projector projector;
    private Script script;
    private float width;
    private float height;
    private boolean pressed = false;
    /** Whether its depth order among the other actors follows its worldZ. */
    public boolean zOrderUpdateEnabled = false;
    /** Whether it is disposed once it has left the scene. */
    public boolean toDisposeOnExit = true;
    /** Whether it holds still while it is pressed. */
    public boolean toHoldOnPress = false;
    /** Tells that it has left the scene (exited). */
    public final EventDispatcher<ActorEvent> onExit = new EventDispatcher<>();
    /** Tells that it has been disposed. */
    public final EventDispatcher<ActorEvent> onDisposed = new EventDispatcher<>();
    /** Tells a tap on it: a press on its content while it is interactive. */
    public final EventDispatcher<InteractionEvent> onTap = new EventDispatcher<>();
    /**
     * This runs only while the actor is on the stage. A tap needs a down press that is not
     * cancelled, lands on the content and has nothing interactive drawn over it there.
     */
    private final kotlin.jvm.functions.Function1<InteractionEvent, kotlin.Unit> onStageMotion = e -> {
        // doTap runs before onTap listeners, so a subclass has reacted by the time they hear it.
        if (e != null && e.isDown() && !e.isCancelled() && isInteractive() && !isDisposed() && isHit(e) && !isHitAbove(this, e)) {
            doTap(e);
            onTap.dispatch(e);
        }
        // A press that made a tap is still tracked, so doMotion sees its down too.
        if (e instanceof RsMotionEvent && isInteractive() && !isDisposed()) {
            trackMotion((RsMotionEvent) e);
        }
        return kotlin.Unit.INSTANCE;
    };
    private boolean motionPressed = false;
    private boolean dragged = false;
    private boolean controlled = false;
    /**
     * setTicker moves this listener along with the field, so ticker here is the one that ticked.
     * Ticks are ignored while not playing or once disposed.
     */
    private final EventListener<Event> onTick = value -> {
        if (play && !isDisposed()) {
            tick(ticker.getDeltaMs());
        }
    };

    public ActorBase(DisplayObject content) {
        this.content = content;
        // The content is the first child.
        addChild(content);
    }

    public DisplayObject getContent() {
        return content;
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
        updatePosition();
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
        updatePosition();
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
        updatePosition();
    }

    public void setWorldPosition(float x, float y, float z) {
        worldX = x;
        worldY = y;
        worldZ = z;
        updatePosition();
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        updatePosition();
    }

    /** Facing left mirrors the content. */
    public boolean isFlipX() {
        return direction == DIRECTION_LEFT;
    }

    public boolean getFlipX() {
        return isFlipX();
    }

    public void setFlipX(boolean flipX) {
        setDirection(flipX ? DIRECTION_LEFT : DIRECTION_RIGHT);
    }

    /** The x on screen; setting it moves the actor in the world to be drawn there. */
    public float getScreenX() {
        return getX();
    }

    public void setScreenX(float screenX) {
        // Without a projector, screen x and world x are the same. With one, it uses the inverse
        // projection at the current worldZ.
        setWorldX(projector != null ? projector.screenToWorldX(screenX, worldZ) : screenX);
    }

    /** The y on screen. */
    public float getScreenY() {
        return getY();
    }

    /** Reapplies the depth: the scale and place on screen that follow from worldZ. */
    public void reflectZ() {
        updatePosition();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updatePosition();
    }

    public boolean getPlay() {
        return play;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        // Setting the same value again does not call doPlay.
        if (this.play == play) {
            return;
        }
        this.play = play;
        doPlay(play);
    }

    protected void doPlay(boolean play) {
    }

    /** The scale of its depth: 1 without a projector. */
    public float getZScale() {
        return projector != null ? projector.projectZ(worldZ) : 1f;
    }

    /** -1 when it faces left or near, else 1. */
    public float getDirectionSign() {
        return math.MathUtils.directionSign(direction);
    }

    /** Its own size (the area it takes in the scene), not its content's. */
    @Override
    public float getWidth() {
        // These are not measured from the children and stay 0 until set.
        return width;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    /** Runs the script as the actor's own; the actor's ticks drive it unless it has a ticker. */
    public void runScript(Script script) {
        Script old = this.script;
        // The old script is cancelled only if it still runs and is a different one. Passing the
        // running script again just starts it again.
        if (old != null && old != script && old.isRunning()) {
            old.cancel();
        }
        this.script = script;
        script.start();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // The listener is added here and removed before super.doStageRemoved, while the stage is
        // still reachable.
        getStage().onMotion.add(onStageMotion);
        // Its place in the depth order holds from the frame it is added, before its first tick.
        if (zOrderUpdateEnabled) {
            ActorUtil.updateZOrder(this);
        }
        doAdded();
    }

    @Override
    protected void doStageRemoved() {
        // doRemoved runs while the actor is still on the stage and still hears motion.
        doRemoved();
        getStage().onMotion.remove(onStageMotion);
        super.doStageRemoved();
    }

    /** Whether the stage point of the event is on its content: its hit area (its own, in the content's units, else the content's) where it has one, else what the content draws. */
    private boolean isHit(InteractionEvent e) {
        return isHitOn(content, getHitRect(), e);
    }

    /** Whether the stage point of the event is on the node: the hit area (the given one, in the node's units, else the node's) where it has one, else what the node draws. */
    public static boolean isHitOn(DisplayObject node, Rectangle hitRect, InteractionEvent e) {
        // Converts the stage point into the node's own units, where the hit area is.
        PixiPoint p = node.globalToLocal(new PixiPoint(e.getX(), e.getY()), new PixiPoint());
        Rectangle area = hitRect != null ? hitRect : node.getHitRect();
        if (area == null) {
            // Width over the absolute scale is the unscaled size. For example, width 40 at scaleX
            // -2 gives 20, so a mirrored node still has a positive area from 0.
            area = node instanceof DisplayObjectContainer
                ? DisplayBounds.compute((DisplayObjectContainer) node)
                : new Rectangle(0f, 0f, node.getWidth() / Math.abs(node.getScaleX()), node.getHeight() / Math.abs(node.getScaleY()));
        }
        return area.contains(p.x, p.y);
    }

    /** Whether an interactive thing drawn over the node (later in the stage's display tree, whatever its container), an actor or another that takes taps (a postbox), is hit as well: a tap is for the topmost only. */
    public static boolean isHitAbove(DisplayObject dob, InteractionEvent e) {
        // Walks up to the root. At each level, the siblings after the node are drawn over it.
        for (DisplayObject node = dob; node.getParent() != null; node = node.getParent()) {
            java.util.List<DisplayObject> siblings = node.getParent().getChildren();
            for (int i = siblings.indexOf(node) + 1; i < siblings.size(); i++) {
                if (isHitIn(siblings.get(i), e)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a visible interactive actor or other node in the shown tree of d is hit. */
    private static boolean isHitIn(DisplayObject d, InteractionEvent e) {
        if (!d.isVisible() || d.isDisposed()) {
            return false;
        }
        // An actor is tested on its content's hit area, not on its whole tree.
        if (d.isInteractive() && (d instanceof ActorBase ? ((ActorBase) d).isHit(e) : isHitOn(d, null, e))) {
            return true;
        }
        // Children are searched even when the container is not interactive or missed, since an
        // interactive child may be hit.
        if (d instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) {
                if (isHitIn(child, e)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A pointer press on it, then the moves and the release of that press. */
    private void trackMotion(RsMotionEvent e) {
        int action = e.getAction();
        if (action == RsMotionEvent.ACTION_DOWN) {
            // A press that misses the content is not tracked. Its moves and release are then
            // skipped while motionPressed stays false.
            if (!isHit(e)) return;
            motionPressed = true;
            dragged = false;
            dragStartPoint = new PixiPoint(e.getX(), e.getY());
            dragDirection = 0;
        } else if (!motionPressed) {
            return;
        } else if (action == RsMotionEvent.ACTION_MOVE) {
            // Any move counts as a drag, even one within the slop.
            dragged = true;
            // The way of the drag is the way it first went past the touch slop.
            float dx = Math.abs(e.getX() - dragStartPoint.x);
            float dy = Math.abs(e.getY() - dragStartPoint.y);
            // The slop is in dp. At density 2, a move of more than 16 pixels fixes the direction
            // once per press. A tie (dx equal to dy) counts as vertical.
            if (dragDirection == 0 && Math.max(dx, dy) > DRAG_SLOP * device.DeviceInfo.getDensity()) {
                dragDirection = dx > dy ? DRAG_HORIZONTAL : DRAG_VERTICAL;
            }
        } else {
            // Any action other than down or move ends the press. dragged and dragDirection remain
            // readable until the next down.
            motionPressed = false;
        }
        // Gets only the events of a tracked press, its down included.
        doMotion(e);
    }

    /** Its press, the moves and the release of it, for its subclasses' drags. */
    protected void doMotion(InteractionEvent e) {
    }

    /** Whether its last press moved before it was released. */
    public boolean isDragged() {
        return dragged;
    }

    /** How far, in density-independent pixels, a press moves before it is a drag one way. */
    private static final float DRAG_SLOP = 8f;
    private static final int DRAG_HORIZONTAL = 1;
    private static final int DRAG_VERTICAL = 2;
    private PixiPoint dragStartPoint;
    private int dragDirection = 0;

    /** The stage point of its last press, null before any. */
    public PixiPoint getDragStartPoint() {
        return dragStartPoint;
    }

    /** Whether its press has gone past the slop sideways (before it went up or down). */
    public boolean isHorizontalDragged() {
        return dragDirection == DRAG_HORIZONTAL;
    }

    /** Whether its press has gone past the slop up or down (before it went sideways). */
    public boolean isVerticalDragged() {
        return dragDirection == DRAG_VERTICAL;
    }

    /** It leaves the scene, before onExit tells it. */
    protected void doExited() {
    }

    /** It has been tapped. */
    protected void doTap(InteractionEvent e) {
    }

    /** It has joined the stage. */
    protected void doAdded() {
    }

    /** It is leaving the stage. */
    protected void doRemoved() {
    }

    public Ticker getTicker() {
        return ticker;
    }

    public void setTicker(Ticker ticker) {
        // The same ticker again is a no-op. The listener sits on at most one ticker at a time.
        if (this.ticker == ticker) {
            return;
        }
        if (this.ticker != null) {
            this.ticker.onTick.remove(onTick);
        }
        this.ticker = ticker;
        if (ticker != null) {
            ticker.onTick.add(onTick);
        }
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
        updatePosition();
    }

    /** One step of the given milliseconds: the velocity moves the world position. */
    public void tick(long deltaMs) {
        // Order: move, place on screen, step the script, then re-sort. The z order therefore uses
        // the worldZ the script leaves.
        move(deltaMs);
        updatePosition();
        Script script = this.script;
        // A script with its own ticker is stepped by that ticker, not here.
        if (script != null && script.getTicker() == null) {
            script.tick(deltaMs);
        }
        if (zOrderUpdateEnabled) {
            ActorUtil.updateZOrder(this);
        }
    }

    /** The velocity (units a second) moves the world position. */
    protected void move(long deltaMs) {
        if (vx != 0f || vy != 0f || vz != 0f) {
            // For example, vx 120 over 16 ms moves worldX by 1.92.
            float seconds = deltaMs / 1000f;
            worldX += vx * seconds;
            worldY += vy * seconds;
            worldZ += vz * seconds;
        }
    }

    /** Places the content on screen from the world position, mirrored when it faces left. */
    public void updatePosition() {
        // The depth scale multiplies the actor's scale. For example, scale 2 at a projected 0.5
        // draws at 1.
        float s = scale;
        if (projector != null) {
            s *= projector.projectZ(worldZ);
            setX(projector.projectX(worldX, worldZ));
            setY(projector.projectY(worldY, worldZ));
        } else {
            setX(worldX);
            setY(worldY);
        }
        // Only the content is mirrored, so the actor's own x and its hit walk are unchanged.
        content.setScaleX(direction == DIRECTION_LEFT ? -s : s);
        content.setScaleY(s);
    }

    /** Idle: no script of its own runs. */
    public boolean isIdle() {
        return script == null || !script.isRunning();
    }

    public void setZOrderUpdateEnabled(boolean enabled) {
        zOrderUpdateEnabled = enabled;
    }

    /** Whether a script steers it (it then keeps out of other moves). */
    public boolean isControlled() {
        return controlled;
    }

    public void setControlled(boolean controlled) {
        this.controlled = controlled;
    }

    /** It has left the scene: onExit tells it, then it is disposed if it is to be. */
    public void exited() {
        // Exiting an actor already disposed does nothing.
        if (isDisposed()) {
            return;
        }
        doExited();
        onExit.dispatch(new ActorEvent("exit", this));
        // Checked again because an onExit listener may have disposed it already.
        if (toDisposeOnExit && !isDisposed()) {
            dispose();
        }
    }

    @Override
    public void dispose() {
        // A second dispose does nothing, so onDisposed is told once.
        if (isDisposed()) {
            return;
        }
        // Detaching the ticker first means no tick reaches the actor during or after disposal.
        // onDisposed is told last.
        setTicker(null);
        super.dispose();
        onDisposed.dispatch(new ActorEvent("disposed", this));
    }
}
