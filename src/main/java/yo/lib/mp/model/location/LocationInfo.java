package yo.lib.mp.model.location;

/** A place: its id, name, position on earth and time zone (hours east of UTC). */
public class LocationInfo {
    public final String id;
    public String name;
    public EarthPosition earthPosition;
    public float timeZone;

    public LocationInfo(String id, String name, EarthPosition earthPosition, float timeZone) {
        this.id = id;
        this.name = name;
        this.earthPosition = earthPosition;
        this.timeZone = timeZone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EarthPosition getEarthPosition() {
        return earthPosition;
    }

    public float getTimeZone() {
        return timeZone;
    }
}
