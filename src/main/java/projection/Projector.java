package projection;

/**
 * Perspective of the landscape: a point at distance z from the eye is drawn at focalLength / z of
 * its size, around the vanishing point (centerX, horizonY).
 */
public class Projector {
    public float focalLength = 400f;
    public float centerX = 0f;
    public float horizonY = 0f;
    /** The scale of the projected values. */
    public float scale = 1f;
    /** Where the camera is: the world is seen moved by these offsets. */
    public float offsetX = 0f;
    public float offsetY = 0f;
    public float offsetZ = 0f;
    private float baseY = 0f;
    private boolean flipped = false;
    private float pointZ1 = Float.NaN;
    private float pointY1 = Float.NaN;
    private float pointZ2 = Float.NaN;
    private float pointY2 = Float.NaN;
    /** The farthest depth of the scene; depth tints run from 0 to it. */
    public float maxZ = Float.POSITIVE_INFINITY;

    public Projector() {
    }

    public Projector(float focalLength, float centerX, float horizonY) {
        this.focalLength = focalLength;
        this.centerX = centerX;
        this.horizonY = horizonY;
    }

    /** Two known points of the ground: at distance z1 it is at screen y1, at z2 at y2. */
    public void setPoints(float z1, float y1, float z2, float y2) {
        pointZ1 = z1;
        pointY1 = y1;
        pointZ2 = z2;
        pointY2 = y2;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public float getBaseY() {
        return baseY;
    }

    public void setBaseY(float baseY) {
        this.baseY = baseY;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** The distance of the ground at screen y, along the line through the two points. */
    public float project(float y) {
        if (pointY1 == pointY2) {
            return pointZ1;
        }
        return pointZ1 + (y - pointY1) * (pointZ2 - pointZ1) / (pointY2 - pointY1);
    }

    /** The scale of a thing at distance z. */
    public float projectZ(float z) {
        z += offsetZ;
        return z <= 0f ? 1f : focalLength / z;
    }

    public float getScale(float z) {
        return projectZ(z);
    }

    public float projectX(float worldX, float z) {
        return centerX + (worldX + offsetX) * projectZ(z);
    }

    public float projectY(float worldY, float z) {
        return horizonY + (worldY + offsetY) * projectZ(z);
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
        return (screenX - centerX) / projectZ(z) - offsetX;
    }

    public float screenToWorldY(float screenY, float z) {
        return (screenY - horizonY) / projectZ(z) - offsetY;
    }

    public float unprojectX(float screenX, float z) {
        return screenToWorldX(screenX, z);
    }

    public float unprojectY(float screenY, float z) {
        return screenToWorldY(screenY, z);
    }

    /** The depth of the ground (world y 0) seen at screen y. */
    public float findZ(float screenY) {
        return offsetY * focalLength / (screenY - horizonY) - offsetZ;
    }
}
