package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;

import color.ColorUtils;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectUtil;
import rs.lib.mp.pixi.Stage;
import sound.SoundManager;

/**
 * A landscape part shown by a display object of the landscape's art. Its path names the clip: the
 * child of that name in the parent's container, else the symbol of that name in the landscape's
 * sprite tree, built into the parent's container. A clip that is a container is the part's
 * container, where its children's clips are looked up. A part may build its display object itself
 * in doAttachDob; one it sets as createdDob is disposed when the part detaches.
 */
public class Creature extends LandscapePart {
    private DisplayObject dob;
    protected DisplayObject createdDob;
    private boolean ownContainer;

    public Creature() {
    }

    public Creature(String path) {
        super(path);
    }

    public Creature(String path, String parentPath) {
        super(path, parentPath);
    }

    public DisplayObject getDob() {
        return dob;
    }

    public void setDob(DisplayObject dob) {
        this.dob = dob;
    }

    @Override
    protected Container doCreateContainer(Container parentContainer) {
        String path = getName();
        // A clip already in the parent's container is used as it is; the symbol is built from the
        // art only when there is none.
        DisplayObject clip = path != null ? parentContainer.getChildByNameOrNull(path) : null;
        boolean built = false;
        if (clip == null && path != null) {
            clip = buildDobForKeyOrNull(path);
            built = clip != null;
        }
        Container result;
        if (clip instanceof Container) {
            result = (Container) clip;
            // A container found in the parent belongs to the art and is kept on detach; only a
            // built one is the part's own to dispose.
            ownContainer = built;
        } else {
            result = new Container(path);
            // A wrapper made here always belongs to the part, so it is disposed on detach.
            ownContainer = true;
        }
        // A found container is already in the parent's tree and is not added again; a built clip
        // or a fresh wrapper is.
        if (built || result.getParent() == null) {
            parentContainer.addChild(result);
        }
        if (built && clip != result) {
            // A built clip that is not a container is shown in the part's container.
            result.addChild(clip);
        }
        // The clip if there is one; with no clip but a path, the wrapper; with no path, null.
        dob = clip != null ? clip : path != null ? result : null;
        doAttachDob();
        return result;
    }

    /** Builds the part's display object when its art is not a clip of the parent. */
    protected void doAttachDob() {
    }

    @Override
    protected void doDisposeContainer(Container container) {
        // Only what doAttachDob created is disposed here; a clip found in the art stays unless it
        // is the part's own container.
        if (createdDob != null) {
            createdDob.dispose();
            createdDob = null;
        }
        dob = null;
        if (ownContainer) {
            container.dispose();
        }
    }

    /** Tints the display object as a thing at the distance, in the layer ("light", "snow"...). */
    public void setDistanceColorTransform(DisplayObject dob, float distance, String layer) {
        float[] ct = ColorUtils.create();
        getContext().updateColorTransform(ct, distance, layer);
        DisplayObjectUtil.setColorTransform(dob, ct);
    }

    public void setDistanceColorTransform(DisplayObject dob, float distance) {
        setDistanceColorTransform(dob, distance, null);
    }

    public Stage getStage() {
        return getContext().getStage();
    }

    public SoundManager getSoundManager() {
        return getContext().getSoundManager();
    }

    /** Removes and disposes every child part. */
    public void removeAll() {
        // Iterates a copy, as remove changes the children list.
        for (LandscapePart child : new ArrayList<>(getChildren())) {
            remove(child);
            child.dispose();
        }
    }

    /** Called when the view's scroll moves the part. */
    protected void doReflectParallax() {
    }
}
