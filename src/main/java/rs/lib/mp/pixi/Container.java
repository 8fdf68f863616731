package rs.lib.mp.pixi;

/** The display container that parts and actors build on. */
public class Container extends DisplayObjectContainer {
    public Container() {
    }

    /**
     * The name lets a parent find it with getChildByName.
     */
    public Container(String name) {
        setName(name);
    }
}
