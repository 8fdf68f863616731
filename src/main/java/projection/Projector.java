package projection;

/**
 * Perspective of the landscape. A street's projector is given its ground (setPoints): the ground
 * at a depth z lies on the screen line through two known points, world x and y are screen
 * offsets (x across, y up from the ground), and a thing at depth z is drawn at
 * focalLength / z of its size. Without a ground it is a camera: a point at distance z from the eye
 * is drawn at focalLength / z of its size, around the vanishing point (centerX, horizonY).
 */
public class Projector {
    public float focalLength = 400f;
    public float centerX = 0f;
    public float horizonY = 0f;
    /** Depth units a unit of distance: a depth z is at the distance z / scale. */
    public float scale = 1f;
    /** Where the camera is: the world is seen moved by these offsets. */
    public float offsetX = 0f;
    public float offsetY = 0f;
    public float offsetZ = 0f;
    private boolean flipped = false;
    /**
     * NaN until setPoints is called: there is no ground.
     */
    private float pointY1 = Float.NaN;
    private float pointZ1 = Float.NaN;
    private float pointY2 = Float.NaN;
    private float pointZ2 = Float.NaN;
    /** The farthest depth of the scene; depth tints run from 0 to it. */
    public float maxZ = Float.POSITIVE_INFINITY;

    public Projector() {
    }

    public Projector(float focalLength, float centerX, float horizonY) {
        this.focalLength = focalLength;
        this.centerX = centerX;
        this.horizonY = horizonY;
    }

    /** Two known points of the ground: at screen y1 it is at depth z1, at y2 at depth z2. */
    public void setPoints(float y1, float z1, float y2, float z2) {
        pointY1 = y1;
        pointZ1 = z1;
        pointY2 = y2;
        pointZ2 = z2;
    }

    /** Whether it has a ground (a street's projector), not only a camera. */
    public boolean hasGround() {
        // Only the first depth is checked.
        return !Float.isNaN(pointZ1);
    }

    public float getFocalLength() {
        return focalLength;
    }

    /** The horizon: the screen y the ground runs to. */
    public float getBaseY() {
        return horizonY;
    }

    public void setBaseY(float baseY) {
        horizonY = baseY;
    }

    /** Whether the landscape is seen mirrored; kept for it, the projection is the same. */
    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** The depth of the ground seen at screen y. */
    public float project(float y) {
        if (!hasGround()) {
            // Without a ground, this is the camera's depth of world y 0.
            return findZ(y);
        }
        // A straight line through the two points. For example, with (100, 10) and (200, 20), a
        // screen y of 150 gives a depth of 15.
        return pointZ1 + (y - pointY1) * (pointZ2 - pointZ1) / (pointY2 - pointY1);
    }

    /** The screen y of the ground at depth z: the line through the two points. */
    public float getGroundY(float z) {
        // The inverse of project(y): (200, 20) and (100, 10) give a y of 150 at depth 15.
        return pointY1 + (z - pointZ1) * (pointY2 - pointY1) / (pointZ2 - pointZ1);
    }

    /** The scale of a thing at distance z. */
    public float projectZ(float z) {
        z += offsetZ;
        // A depth at or behind the eye gives a scale of 1 rather than a negative one or a division
        // by zero. For example, a focal length of 400 at z 200 gives 2.
        return z <= 0f ? 1f : focalLength / z;
    }

    public float getScale(float z) {
        return projectZ(z);
    }

    public float projectX(float worldX, float z) {
        // On a street, x is a screen offset and is not scaled by depth.
        return hasGround() ? worldX : centerX + (worldX + offsetX) * projectZ(z);
    }

    public float projectY(float worldY, float z) {
        // World y is up from the ground and screen y grows down, so it is subtracted.
        return hasGround() ? getGroundY(z) - worldY : horizonY + (worldY + offsetY) * projectZ(z);
    }

    /** The point on screen. */
    public geom.Vector2 project(geom.Vector3 point) {
        return new geom.Vector2(projectX(point.x, point.z), projectY(point.y, point.z));
    }

    /** The screen y of the height worldY at distance z. */
    public float getScreenY(float worldY, float z) {
        return projectY(worldY, z);
    }

    /** The scale of a thing at distance z. */
    public float getScaleAt(float z) {
        return projectZ(z);
    }

    public float screenToWorldX(float screenX, float z) {
        // The inverse of projectX.
        return hasGround() ? screenX : (screenX - centerX) / projectZ(z) - offsetX;
    }

    public float screenToWorldY(float screenY, float z) {
        return hasGround() ? getGroundY(z) - screenY : (screenY - horizonY) / projectZ(z) - offsetY;
    }

    public float unprojectX(float screenX, float z) {
        return screenToWorldX(screenX, z);
    }

    public float unprojectY(float screenY, float z) {
        return screenToWorldY(screenY, z);
    }

    /** The depth of the ground (world y 0) seen at screen y. */
    public float findZ(float screenY) {
        if (hasGround()) {
            return project(screenY);
        }
        // Solves projectY for world y 0. For example, with offsetY 100, a focal length of 400 and
        // a screen y 200 below the horizon, the depth is 200 - offsetZ.
        return offsetY * focalLength / (screenY - horizonY) - offsetZ;
    }
}
