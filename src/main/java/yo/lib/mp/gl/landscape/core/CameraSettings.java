package yo.lib.mp.gl.landscape.core;

/**
 * A landscape view's camera: its place against the world (the world is seen moved by the offsets;
 * y is its height over the ground) and the size of its frame (the width is its focal length).
 */
public class CameraSettings {
    /**
     * Copied onto the projector's offsets by LandscapeViewBase.setCamera; a later change here
     * reaches the view only through another setCamera call.
     */
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    /**
     * Given to the projector as its focal length by setCamera.
     */
    private float width;
    private float height;

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public void setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
