package yo.lib.mp.model.landscape;

/**
 * The landscape server: its address is the setting `landscape.server.url` (or setUrl). A remote
 * landscape's id ends with its short id on the server, as in "http://landscape/7"; its files are
 * at `<url>/landscape/<short id>/<file>`.
 */
public final class LandscapeServer {
    private static String url = System.getProperty("landscape.server.url", "");

    private LandscapeServer() {
    }

    public static void setUrl(String url) {
        LandscapeServer.url = url;
    }

    public static int parseShortId(String landscapeId) {
        return Integer.parseInt(landscapeId.substring(landscapeId.lastIndexOf('/') + 1));
    }

    public static String resolvePhotoFileUrl(int shortId, String fileName) {
        return url + "/landscape/" + shortId + "/" + fileName;
    }
}
