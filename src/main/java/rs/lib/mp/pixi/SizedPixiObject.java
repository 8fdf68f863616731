/*
 * Stores width and height and calls notifyChanged only when a stored value actually changes.
 * setSize compares both values and notifies once for a combined change, unlike two separate setter
 * calls.
 */
package rs.lib.mp.pixi;

public class SizedPixiObject extends PixiObject implements Sized {
    private float h;
    private float w;

    @Override // rs.lib.mp.pixi.Sized
    public float getHeight() {
        return this.h;
    }

    @Override // rs.lib.mp.pixi.Sized
    public float getWidth() {
        return this.w;
    }

    @Override // rs.lib.mp.pixi.Sized
    public void setHeight(float value) {
        // Writing an equal value returns early, so no notification fires. Floats compare with ==,
        // so NaN never equals itself and always notifies.
        if (this.h == value) {
            return;
        }
        this.h = value;
        notifyChanged();
    }

    @Override // rs.lib.mp.pixi.Sized
    public void setWidth(float width) {
        if (this.w == width) {
            return;
        }
        this.w = width;
        notifyChanged();
    }

    @Override // rs.lib.mp.pixi.Sized
    public void setSize(float sizeW, float sizeH) {
        // Both fields are written whenever either differs. For example, going from (10, 20) to
        // (10, 30) writes both and notifies once.
        if (this.w == sizeW && this.h == sizeH) {
            return;
        }
        this.w = sizeW;
        this.h = sizeH;
        notifyChanged();
    }

    protected void notifyChanged() {
        throw null;
    }
}
