package geom;

/**
 * A pair of values: a point or a direction on the screen, or on the ground as world x and z (then
 * y is the depth and z reads it). The arithmetic returns new vectors; normalize, setLength and
 * assign change this one.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float value) {
        this(value, value);
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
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

    /** The depth, for a vector of world x and z on the ground. */
    public float getZ() {
        // Same value as y, because for a ground vector y holds the world z.
        return y;
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(x + v.x, y + v.y);
    }

    public Vector2 plus(Vector2 v) {
        return add(v);
    }

    public Vector2 sub(Vector2 v) {
        return new Vector2(x - v.x, y - v.y);
    }

    public Vector2 minus(Vector2 v) {
        return sub(v);
    }

    public Vector2 mul(float f) {
        return new Vector2(x * f, y * f);
    }

    public Vector2 times(float f) {
        return mul(f);
    }

    public Vector2 div(float f) {
        // Dividing by zero gives infinities or NaN rather than an exception.
        return new Vector2(x / f, y / f);
    }

    public float dot(Vector2 v) {
        return x * v.x + y * v.y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public float getLength() {
        return length();
    }

    /** Keeps the direction and gives the vector the length; a zero vector stays zero. */
    public void setLength(float length) {
        float l = length();
        // A zero vector has no direction, so it is left as it is rather than divided by zero.
        if (l > 0f) {
            // Setting (3, 4) to length 10: l is 5, so the vector becomes (6, 8).
            x = x * length / l;
            y = y * length / l;
        }
    }

    /** This vector scaled to length 1 (a zero vector stays zero); returns itself. */
    public Vector2 normalize() {
        setLength(1f);
        return this;
    }

    public Vector2 normalized() {
        // A copy is normalized, so this vector is left unchanged.
        return new Vector2(x, y).normalize();
    }

    /** Turned by the degrees, counterclockwise for y up. */
    public Vector2 rotate(float degrees) {
        double r = Math.toRadians(degrees);
        float c = (float) Math.cos(r);
        float s = (float) Math.sin(r);
        // Rotating (1, 0) by 90 degrees gives (0, 1), within float rounding.
        return new Vector2(x * c - y * s, x * s + y * c);
    }

    /** The angle in radians from the x axis. */
    public float angle() {
        // atan2 gives -π to π. For example, (0, 1) gives π/2 and the zero vector gives 0.
        return (float) Math.atan2(y, x);
    }

    public Vector2 lerp(Vector2 to, float t) {
        return new Vector2(x + (to.x - x) * t, y + (to.y - y) * t);
    }

    /** The part of this vector along the axis. */
    public Vector2 projectOnto(Vector2 axis) {
        float d = axis.dot(axis);
        // A zero axis gives the zero vector instead of dividing by zero. For example, (2, 3) onto
        // (1, 0) gives (2, 0).
        return d == 0f ? new Vector2(0f) : axis.mul(dot(axis) / d);
    }

    public void assign(Vector2 v) {
        x = v.x;
        y = v.y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
