package rs.lib.mp.pixi;

/** A display node that draws a texture. */
public class Sprite extends DisplayObject {
    private Texture texture;
    private int blendMode = 0;
    /**
     * One dispatcher per sprite, made with it, so listeners can be added before the sprite is on a
     * stage.
     */
    private final rs.lib.mp.event.EventDispatcher<RsMotionEvent> onMotion = new rs.lib.mp.event.EventDispatcher<>();

    public Sprite() {
    }

    public Sprite(Texture texture) {
        this.texture = texture;
    }

    /** The pointer events the stage hands an interactive sprite. */
    public rs.lib.mp.event.EventDispatcher<RsMotionEvent> getOnMotion() {
        return onMotion;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        // The size follows the new texture, since width and height read it each time.
        this.texture = texture;
    }

    /** How the sprite mixes with what is under it: 0 normal, 1 multiply, 2 add (a light). */
    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    protected float getContentWidth() {
        // Without a texture it has no size, so setWidth and setHeight leave its scale alone.
        return texture != null ? texture.width : 0f;
    }

    @Override
    protected float getContentHeight() {
        return texture != null ? texture.height : 0f;
    }
}
