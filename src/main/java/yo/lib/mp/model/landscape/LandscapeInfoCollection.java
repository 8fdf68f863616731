/*
 * Keeps landscape records in one static map by id, which LandscapeInfo.apply fills through put;
 * get throws on a missing id, while getOrNull returns null.
 */
package yo.lib.mp.model.landscape;

import java.util.LinkedHashMap;
import java.util.Map;

/** The landscape records the program knows, by id. */
public final class LandscapeInfoCollection {
    private static final Map<String, LandscapeInfo> infos = new LinkedHashMap<>();

    private LandscapeInfoCollection() {
    }

    public static LandscapeInfo getOrNull(String id) {
        return infos.get(id);
    }

    public static LandscapeInfo get(String id) {
        LandscapeInfo info = infos.get(id);
        if (info == null) {
            throw new IllegalStateException("Landscape info not found: " + id);
        }
        return info;
    }

    public static void put(LandscapeInfo info) {
        // A second record with the same id replaces the first.
        infos.put(info.getId(), info);
    }
}
