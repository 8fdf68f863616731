package rs.lib.mp.pixi;

/** A display node that draws a texture. */
public class Sprite extends DisplayObject {
    private Texture texture;
    private int blendMode = 0;

    public Sprite() {
    }

    public Sprite(Texture texture) {
        this.texture = texture;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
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
        return texture != null ? texture.width : 0f;
    }

    @Override
    protected float getContentHeight() {
        return texture != null ? texture.height : 0f;
    }
}
