package projection;

/**
 * Perspective of the landscape: a point at distance z from the eye is drawn at focalLength / z of
 * its size, around the vanishing point (centerX, horizonY).
 */
public class Projector {
    public float focalLength = 400f;
    public float centerX = 0f;
    public float horizonY = 0f;

    public Projector() {
    }

    public Projector(float focalLength, float centerX, float horizonY) {
        this.focalLength = focalLength;
        this.centerX = centerX;
        this.horizonY = horizonY;
    }

    /** The scale of a thing at distance z. */
    public float projectZ(float z) {
        return z <= 0f ? 1f : focalLength / z;
    }

    public float projectX(float worldX, float z) {
        return centerX + worldX * projectZ(z);
    }

    public float projectY(float worldY, float z) {
        return horizonY + worldY * projectZ(z);
    }

    public float screenToWorldX(float screenX, float z) {
        return (screenX - centerX) / projectZ(z);
    }

    public float screenToWorldY(float screenY, float z) {
        return (screenY - horizonY) / projectZ(z);
    }
}
