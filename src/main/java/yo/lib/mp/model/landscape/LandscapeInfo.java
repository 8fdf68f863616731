package yo.lib.mp.model.landscape;

/**
 * A landscape's record: its id, its manifest, whether it is to be downloaded or loaded again, and
 * what changed in it since it was last applied.
 */
public class LandscapeInfo {
    /** Ids of landscapes kept on the landscape server start with this. */
    public static final String REMOTE_PREFIX = "http";

    public static final class Companion {
        /**
         * A null id is not remote; any id starting with "http", such as "https…", counts as
         * remote.
         */
        public static boolean isRemote(String id) {
            return id != null && id.startsWith(REMOTE_PREFIX);
        }
    }

    private final String id;
    private LandscapeManifest manifest = new LandscapeManifest();
    private boolean redownloadPending = false;
    private boolean reloadPending = false;
    private LandscapeInfoDelta delta;
    private int applyCount = 0;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public boolean isRedownloadPending() {
        return redownloadPending;
    }

    public void setRedownloadPending(boolean redownloadPending) {
        this.redownloadPending = redownloadPending;
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    /** The changes made since the last apply; apply closes it. */
    public LandscapeInfoDelta requestDelta() {
        // Made on first request; the same delta is returned until apply.
        if (delta == null) {
            delta = new LandscapeInfoDelta();
        }
        return delta;
    }

    /** Makes the changes to this record count: it is saved in the collection. */
    public void apply() {
        // The delta is dropped, the count goes up, and the record replaces any record under the
        // same id in the collection.
        delta = null;
        applyCount++;
        LandscapeInfoCollection.put(this);
    }

    public int getApplyCount() {
        return applyCount;
    }
}
