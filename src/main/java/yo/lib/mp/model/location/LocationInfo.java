package yo.lib.mp.model.location;

/** A place: its id, name, position on earth and time zone (hours east of UTC). */
public class LocationInfo {
    public final String id;
    public String name;
    public EarthPosition earthPosition;
    public float timeZone;
    /** The ISO country code, or null when unknown. */
    public String countryCode;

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

    /** Whether the place is in a country of the Commonwealth of Independent States. */
    public boolean isCis() {
        // Upper-casing lets a lower-case code such as "by" match.
        return countryCode != null && CIS_COUNTRIES.contains(countryCode.toUpperCase());
    }

    /** The side cars keep to in the place's country: 1 left, 2 right. */
    public int getTrafficSide() {
        // An unknown country gives 2, right-hand traffic.
        return countryCode != null && LEFT_HAND_TRAFFIC.contains(countryCode.toUpperCase()) ? 1 : 2;
    }

    private static final java.util.Set<String> LEFT_HAND_TRAFFIC = new java.util.HashSet<>(java.util.Arrays.asList(
        "GB", "IE", "MT", "CY", "JP", "IN", "PK", "BD", "LK", "NP", "TH", "MY", "SG", "ID", "HK", "MO",
        "AU", "NZ", "ZA", "KE", "UG", "TZ", "ZM", "ZW", "MZ", "BW", "NA", "JM", "TT", "BS", "BB", "GY"));

    /** The name, then the country when known: "Minsk, BY". */
    public String formatTitleWithSubtitle() {
        // The code is shown as stored, without upper-casing.
        return countryCode != null ? name + ", " + countryCode : name;
    }

    private static final java.util.Set<String> CIS_COUNTRIES =
        java.util.Set.of("AM", "AZ", "BY", "KG", "KZ", "MD", "RU", "TJ", "TM", "UZ");
}
