package rs.lib.mp.pixi;

/** A display node that draws a texture. */
public class Sprite extends DisplayObject {
    private Texture texture;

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

    @Override
    protected float getContentWidth() {
        return texture != null ? texture.width : 0f;
    }

    @Override
    protected float getContentHeight() {
        return texture != null ? texture.height : 0f;
    }
}
