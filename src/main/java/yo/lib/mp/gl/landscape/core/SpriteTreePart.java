package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.SpriteTree;
import rs.lib.mp.pixi.SpriteTreeLoadTask;

/**
 * A part whose art is a sprite tree of its own (a resource folder apart from the landscape's art).
 * The tree is loaded when the part first attaches; the part's content, built from it by
 * createContainer, is shown in the part's container while the part is attached.
 */
public abstract class SpriteTreePart extends LandscapePart {
    private final String spriteTreePath;
    private SpriteTree spriteTree;
    private DisplayObjectContainer dob;

    public SpriteTreePart(String spriteTreePath, String name, String parentPath) {
        super(name, parentPath);
        this.spriteTreePath = spriteTreePath;
    }

    public DisplayObjectContainer getDob() {
        return dob;
    }

    public SpriteTree getSpriteTree() {
        return spriteTree;
    }

    /** Builds the part's content from its sprite tree. */
    protected abstract DisplayObjectContainer createContainer(SpriteTree spriteTree);

    /** Whether the part shows content now. */
    protected boolean hasContent() {
        return true;
    }

    protected void doContentAttach() {
    }

    protected void doContentDetach() {
    }

    @Override
    protected Container doCreateContainer(Container parentContainer) {
        Container result = new Container(getName());
        parentContainer.addChild(result);
        // The tree is loaded on the first attach only and kept across detach. The container and
        // content are made again on each attach.
        if (spriteTree == null) {
            SpriteTreeLoadTask task = new SpriteTreeLoadTask(getLandscape().getRenderer(), spriteTreePath);
            task.start();
            // The tree is read right after start; when it is null the part shows no content, and
            // the next attach tries the load again.
            spriteTree = task.getSpriteTree();
        }
        // With no tree or no content wanted, the container stays empty and doContentAttach is not
        // called.
        if (spriteTree != null && hasContent()) {
            dob = createContainer(spriteTree);
            result.addChild(dob);
            doContentAttach();
        }
        return result;
    }

    @Override
    protected void doDisposeContainer(Container container) {
        // doContentDetach runs only when content was attached; getDob is null while detached.
        if (dob != null) {
            doContentDetach();
            dob = null;
        }
        // The sprite tree is not disposed here, so a later attach reuses it.
        container.dispose();
    }
}
