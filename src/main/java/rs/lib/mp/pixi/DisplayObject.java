package rs.lib.mp.pixi;

/**
 * A node of the display tree: position, scale, rotation, alpha, visibility and a colour transform.
 * It learns when it joins and leaves a stage through doStageAdded and doStageRemoved.
 */
public class DisplayObject extends PixiObject {
    private String name;
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float alpha = 1f;
    private float pivotX;
    private float pivotY;
    private boolean visible = true;
    private boolean interactive = false;
    private float[] colorTransform;
    private Rectangle hitRect;
    private float[] customTransform;
    private Object data;
    private float[] requestedColorTransform;
    private boolean disposed = false;
    /**
     * Package-private so the container can set it directly when it adds or removes a child.
     */
    DisplayObjectContainer parent;
    private Stage stage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /** The scale of a node scaled alike both ways. */
    public float getScale() {
        // Only scaleX; when the two scales differ, the Y scale is not reflected here.
        return scaleX;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Setting the value it already has does not call doVisibleChange.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        doVisibleChange(visible);
    }

    protected void doVisibleChange(boolean visible) {
    }

    public boolean getInteractive() {
        return interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public float[] getColorTransform() {
        return colorTransform;
    }

    /**
     * The array is stored, not copied, so later changes to it show in the node's transform.
     */
    public void setColorTransform(float[] colorTransform) {
        this.colorTransform = colorTransform;
    }

    /** The area, in local coordinates, where a touch hits this node; null when none is set. */
    public Rectangle getHitRect() {
        return hitRect;
    }

    public void setHitRect(Rectangle hitRect) {
        this.hitRect = hitRect;
    }

    /** A matrix (a, b, c, d, tx, ty) set by an owner that places this node itself, or null. */
    public float[] getCustomTransform() {
        return customTransform;
    }

    public void setCustomTransform(float[] customTransform) {
        this.customTransform = customTransform;
    }

    /**
     * Its custom transform has changed: the renderer draws it by the matrix, and its rotation is
     * the matrix's, so what reads it sees the turn it is drawn with.
     */
    public void customTransformUpdated() {
        float[] m = customTransform;
        if (m != null) {
            // Example: a 90 degree turn has c -1 and d 0, which gives pi/2 radians. An equal scale
            // on c and d cancels out in atan2.
            rotation = (float) Math.atan2(-m[2], m[3]);
        }
    }

    /** What an owner keeps with this node. */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The node's own colour transform buffer to fill, then applyColorTransform: four multipliers
     * (red, green, blue, alpha) and four offsets, starting as the identity.
     */
    public float[] requestColorTransform() {
        // Made once and then reused, so filling it again edits the transform already applied.
        if (requestedColorTransform == null) {
            requestedColorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
        }
        return requestedColorTransform;
    }

    public void applyColorTransform() {
        setColorTransform(requestColorTransform());
    }

    /** Tints the node with the colour (0xRRGGBB): its channels multiply the node's own colours. */
    public void setColorLight(int color) {
        float[] ct = requestColorTransform();
        // Example: 0xFF8000 gives multipliers 1, about 0.5 and 0. Alpha and the offsets are left
        // as they were.
        ct[0] = ((color >> 16) & 0xff) / 255f;
        ct[1] = ((color >> 8) & 0xff) / 255f;
        ct[2] = (color & 0xff) / 255f;
        applyColorTransform();
    }

    /** The unscaled width; a plain node has none. */
    protected float getContentWidth() {
        return 0f;
    }

    protected float getContentHeight() {
        return 0f;
    }

    public float getWidth() {
        // The absolute value, so a node mirrored by a negative scale still has a positive width.
        return getContentWidth() * Math.abs(scaleX);
    }

    public void setWidth(float width) {
        float content = getContentWidth();
        // A node with no content width keeps its scale, which also avoids dividing by zero.
        // Example: content 50 and width 100 give scale 2. A positive width gives a positive scale,
        // so any mirroring on this axis is lost.
        if (content != 0f) {
            setScaleX(width / content);
        }
    }

    public float getHeight() {
        return getContentHeight() * Math.abs(scaleY);
    }

    public void setHeight(float height) {
        float content = getContentHeight();
        if (content != 0f) {
            setScaleY(height / content);
        }
    }

    public DisplayObjectContainer getParent() {
        return parent;
    }

    public DisplayObjectContainer requireParent() {
        // Throws rather than returning null, with the node's debug name in the message.
        if (parent == null) {
            throw new IllegalStateException("No parent: " + getDebugName());
        }
        return parent;
    }

    public Stage getStage() {
        return stage;
    }

    public Stage requireStage() {
        if (stage == null) {
            throw new IllegalStateException("Not on stage: " + getDebugName());
        }
        return stage;
    }

    public boolean isOnStage() {
        return stage != null;
    }

    void setStage(Stage stage) {
        // The same stage again fires no callbacks, so re-adding within one stage does not run
        // removed and then added.
        if (this.stage == stage) {
            return;
        }
        // The old stage is still set during doStageRemoved, and the new one is already set during
        // doStageAdded.
        if (this.stage != null) {
            doStageRemoved();
        }
        this.stage = stage;
        if (stage != null) {
            doStageAdded();
        }
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    /** The position of a local point on the stage, through the scales and offsets of the parents. */
    public PixiPoint localToGlobal(PixiPoint point) {
        PixiPoint result = new PixiPoint(point.x, point.y);
        // Walks from this node up to the root, so each parent's step applies after its child's.
        // Only position, pivot and scale count here; rotation and custom transforms do not.
        for (DisplayObject dob = this; dob != null; dob = dob.parent) {
            // Example: x 10, pivot 2 and scale 3 take local 4 to 10 + (4 - 2) * 3 = 16.
            result.x = dob.x + (result.x - dob.pivotX) * dob.scaleX;
            result.y = dob.y + (result.y - dob.pivotY) * dob.scaleY;
        }
        return result;
    }

    /** As localToGlobal, with the result written into out. */
    public PixiPoint localToGlobal(PixiPoint point, PixiPoint out) {
        // out may be point itself, because the result is computed in full before it is written.
        PixiPoint result = localToGlobal(point);
        out.x = result.x;
        out.y = result.y;
        return out;
    }

    /** The local position of a point on the stage: localToGlobal undone, from the root down. */
    public PixiPoint globalToLocal(PixiPoint point) {
        return globalToLocal(point, new PixiPoint());
    }

    public PixiPoint globalToLocal(PixiPoint point, PixiPoint out) {
        java.util.ArrayList<DisplayObject> chain = new java.util.ArrayList<>();
        for (DisplayObject dob = this; dob != null; dob = dob.parent) {
            // Inserting at the front puts the root first, because the root's step has to be undone
            // before its child's.
            chain.add(0, dob);
        }
        float x = point.x;
        float y = point.y;
        for (DisplayObject dob : chain) {
            // The inverse of localToGlobal's step: (16 - 10) / 3 + 2 = 4. A zero scale gives
            // infinity or NaN.
            x = (x - dob.x) / dob.scaleX + dob.pivotX;
            y = (y - dob.y) / dob.scaleY + dob.pivotY;
        }
        out.x = x;
        out.y = y;
        return out;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // The node leaves its parent first, so its stage removal callback runs before doDispose.
        if (parent != null) {
            parent.removeChild(this);
        }
        doDispose();
        // Set after doDispose, so isDisposed still reads false inside it.
        disposed = true;
    }

    protected void doDispose() {
    }

    public String getDebugName() {
        // Example: a Sprite named tree gives Sprite "tree".
        return getClass().getSimpleName() + (name != null ? " \"" + name + "\"" : "");
    }

    @Override
    public String toString() {
        return getDebugName();
    }
}
