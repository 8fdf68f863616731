package yo.lib.mp.model.location;

/** A weather station: its name and its short id, if it has one. */
public class StationInfo {
    public String simpleId;
    public String name;

    /**
     * Neither value is checked here.
     */
    public StationInfo(String simpleId, String name) {
        this.simpleId = simpleId;
        this.name = name;
    }

    public String getSimpleId() {
        return simpleId;
    }

    public String getName() {
        return name;
    }
}
