/*
 * Keeps an ordered list of child nodes and keeps each child's parent and stage links in step with
 * that list. addChildAt first detaches a child from any former parent, then inserts it, and both
 * adding and removing push the container's stage through the child's whole subtree via
 * propagateStage. The content size is the furthest right and bottom edge that any child reaches.
 * dispose runs the subclass hook, then disposes each child, and only then disposes the container
 * itself.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display node with children, drawn in order. */
public class DisplayObjectContainer extends DisplayObject {
    private Rectangle clipRect;
    /**
     * getChildren returns this list as is, so edits made through it skip the parent and stage
     * updates that addChildAt and removeChild do.
     */
    private final List<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    public int getNumChildren() {
        return children.size();
    }

    public DisplayObject addChild(DisplayObject child) {
        return addChildAt(child, children.size());
    }

    public DisplayObject addChildAt(DisplayObject child, int index) {
        // Detaching first keeps a node in exactly one list, and re-adding a node to the same
        // container moves it rather than listing it twice.
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        // The index is clamped to the current size. For example, addChild on a child already at 0
        // of 3 passes 3, removal leaves size 2, so min(3, 2) = 2 puts it last.
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        if (getStage() != null) {
            propagateStage(child, getStage());
        }
        return child;
    }

    public DisplayObject removeChild(DisplayObject child) {
        // A node that is not a child is returned untouched, with its parent left as it was.
        if (!children.remove(child)) {
            return child;
        }
        child.parent = null;
        if (child.getStage() != null) {
            propagateStage(child, null);
        }
        return child;
    }

    public void removeChildren() {
        // Iterates a copy because removeChild shrinks the list during the loop.
        for (DisplayObject child : new ArrayList<>(children)) {
            removeChild(child);
        }
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    public int getChildIndex(DisplayObject child) {
        return children.indexOf(child);
    }

    public boolean contains(DisplayObject child) {
        return children.contains(child);
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            // A child with a null name never matches, while a null argument throws.
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /** The index of the first child of the name, or -1. */
    public int getChildIndexByName(String name) {
        for (int i = 0; i < children.size(); i++) {
            if (name.equals(children.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The children the filter lets through. */
    public List<DisplayObject> queryChildren(java.util.function.Predicate<DisplayObject> filter) {
        List<DisplayObject> result = new java.util.ArrayList<>();
        for (DisplayObject child : children) {
            if (filter.test(child)) {
                result.add(child);
            }
        }
        return result;
    }

    public DisplayObject getChildByName(String name) {
        DisplayObject child = getChildByNameOrNull(name);
        if (child == null) {
            throw new IllegalStateException("Child not found: " + name + " in " + getDebugName());
        }
        return child;
    }

    @Override
    protected float getContentWidth() {
        // Starting at 0 keeps the size from going negative. For example, children at x=10 with
        // width 20 and at x=-5 with width 8 give 30.
        float max = 0f;
        for (DisplayObject child : children) {
            max = Math.max(max, child.getX() + child.getWidth());
        }
        return max;
    }

    @Override
    protected float getContentHeight() {
        float max = 0f;
        for (DisplayObject child : children) {
            max = Math.max(max, child.getY() + child.getHeight());
        }
        return max;
    }

    /**
     * On attach, a node gets the stage before its children; on detach, its children are cleared
     * first and the node last. Walks a copy so the walk holds if a list changes during it.
     */
    static void propagateStage(DisplayObject dob, Stage stage) {
        if (stage != null) {
            dob.setStage(stage);
        }
        if (dob instanceof DisplayObjectContainer) {
            for (DisplayObject child : new ArrayList<>(((DisplayObjectContainer) dob).children)) {
                propagateStage(child, stage);
            }
        }
        if (stage == null) {
            dob.setStage(null);
        }
    }

    /** The rectangle, in the container's space, outside which its children are not drawn; null draws all. */
    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle clipRect) {
        this.clipRect = clipRect;
    }

    protected void doBeforeChildrenDispose() {
    }

    @Override
    public void dispose() {
        // A second dispose returns here, so children are not disposed twice.
        if (isDisposed()) {
            return;
        }
        doBeforeChildrenDispose();
        // Iterates a copy so the loop holds if disposing a child changes the list.
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispose();
        }
        super.dispose();
    }
}
