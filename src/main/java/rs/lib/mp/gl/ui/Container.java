/*
 * Keeps a component's layout in step with its size and state. setSize and invalidate mark the
 * layout stale, and at most one validation is posted at a time to the stage renderer's thread.
 * When it runs, validate calls doLayout if the component is still on a stage and not disposed.
 */
package rs.lib.mp.gl.ui;

import core.Platform;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.thread.ThreadController;

/**
 * A UI component: a display container with a size of its own that lays out its children in
 * doLayout. invalidate() marks the layout stale and has it redone on the next frame; validate()
 * redoes a stale layout at once.
 */
public class Container extends rs.lib.mp.pixi.Container {
    /**
     * NaN means no size was set, so getWidth and getHeight fall back to the size the base
     * container measures.
     */
    private float explicitWidth = Float.NaN;
    private float explicitHeight = Float.NaN;
    /**
     * Starts true so that the first time the component joins a stage, a layout is posted.
     */
    private boolean invalid = true;
    private boolean validatePosted = false;
    private boolean fillsStage = false;

    public Container() {
    }

    public Container(String name) {
        super(name);
    }

    public void setSize(float width, float height) {
        // Float.compare sees NaN as equal to NaN, so setting an unset size to NaN again does not
        // trigger a layout.
        if (Float.compare(width, explicitWidth) == 0 && Float.compare(height, explicitHeight) == 0) {
            return;
        }
        explicitWidth = width;
        explicitHeight = height;
        invalidate();
    }

    @Override
    public float getWidth() {
        return Float.isNaN(explicitWidth) ? super.getWidth() : explicitWidth;
    }

    @Override
    public void setWidth(float width) {
        setSize(width, explicitHeight);
    }

    @Override
    public float getHeight() {
        return Float.isNaN(explicitHeight) ? super.getHeight() : explicitHeight;
    }

    @Override
    public void setHeight(float height) {
        setSize(explicitWidth, height);
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void invalidate() {
        invalid = true;
        // Off stage or disposed, only the flag is set, and doStageAdded posts the pass later;
        // validatePosted folds repeated calls into one post.
        if (validatePosted || getStage() == null || isDisposed()) {
            return;
        }
        validatePosted = true;
        getThreadController().post(() -> {
            // Cleared before validate, so a doLayout that invalidates again gets a new pass
            // posted.
            validatePosted = false;
            if (!isDisposed() && getStage() != null) {
                validate();
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    public void validate() {
        if (!invalid) {
            return;
        }
        invalid = false;
        doLayout();
    }

    protected void doLayout() {
    }

    @Override
    public void setInteractive(boolean interactive) {
        doSetInteractive(interactive);
    }

    protected void doSetInteractive(boolean interactive) {
        super.setInteractive(interactive);
    }

    /** Whether the component takes the whole stage's size when it joins the stage. */
    public boolean fillsStage() {
        return fillsStage;
    }

    public void setFillsStage(boolean fillsStage) {
        this.fillsStage = fillsStage;
    }

    public ThreadController getThreadController() {
        Stage stage = getStage();
        return stage != null ? stage.getRenderer().getThreadController() : Platform.getMainThread();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        if (invalid) {
            invalidate();
        }
    }
}
