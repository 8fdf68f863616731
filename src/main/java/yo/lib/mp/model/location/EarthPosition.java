/*
 * Holds a fixed latitude and longitude; toString joins them with a comma and no space.
 */
package yo.lib.mp.model.location;

public class EarthPosition {
    public final float latitude;
    public final float longitude;

    public EarthPosition(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
