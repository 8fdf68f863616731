/*
 * A width and height contract. SizeHelper.applySize goes through two separate setters rather than
 * setSize, so an implementation that reacts on each setter can react twice for one call.
 */
package rs.lib.mp.pixi;

public interface Sized {

    public static final class SizeHelper {
        public static void applySize(Sized sized, float width, float height) {
            sized.setWidth(width);
            sized.setHeight(height);
        }
    }
    float getHeight();

    float getWidth();

    void setHeight(float height);

    void setSize(float width, float height);

    void setWidth(float width);
}
