package rs.lib.mp.pixi;

/** A texture's name and size; its pixels are the renderer's. */
public class Texture {
    public final String name;
    public final float width;
    public final float height;

    public Texture(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
