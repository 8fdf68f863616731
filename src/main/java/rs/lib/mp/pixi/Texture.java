package rs.lib.mp.pixi;

/**
 * A texture's name and size; its pixels are the renderer's. Art that is missing is a placeholder:
 * one solid shape of the given colour (0xRRGGBB).
 */
public class Texture {
    public final String name;
    public final float width;
    public final float height;
    public final int color;

    public Texture(String name, float width, float height) {
        // Without a colour, the placeholder takes 0x808080.
        this(name, width, height, 0x808080);
    }

    public Texture(String name, float width, float height, int color) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    /** The texture's area in its atlas page; a placeholder fills its own page. */
    public Rectangle getFrame() {
        // Each call gives a new rectangle at the origin, so a caller may change it.
        return new Rectangle(0f, 0f, width, height);
    }
}
