package geom;

/**
 * A point or a triple of values in three dimensions. The arithmetic returns new vectors; the
 * setters and assign change this one.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    /**
     * All three components start at zero.
     */
    public Vector3() {
    }

    public Vector3(float value) {
        this(value, value, value);
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public Vector3 add(Vector3 v) {
        return new Vector3(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 mul(float f) {
        return new Vector3(x * f, y * f, z * f);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /** The x and z on the ground, as a new vector. */
    public Vector2 xz() {
        // Drops y, so (1, 2, 3) gives (1, 3).
        return new Vector2(x, z);
    }

    public Vector2 toPoint() {
        // Same as xz. It returns a new vector, so changing it does not move this one.
        return xz();
    }

    public void setXz(Vector2 v) {
        x = v.x;
        // The ground vector's y holds the depth, so it goes into z.
        z = v.y;
    }

    public void assign(Vector3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    /** Takes the ground vector's x and z; y stays. */
    public void assign(Vector2 v) {
        setXz(v);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
