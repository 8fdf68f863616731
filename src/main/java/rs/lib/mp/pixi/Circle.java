package rs.lib.mp.pixi;

/** A filled circle of a colour around its origin. */
public class Circle extends Container {
    private int color;
    /**
     * The radius does not count in its width or height, which come from its children as a
     * Container.
     */
    private float radius;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
