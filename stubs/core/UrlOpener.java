// Stand-in for the host's browser (on the phone, an intent that views the address): it opens
// nothing and records each address it is asked to open, in order.
package core;

import java.util.ArrayList;
import java.util.List;

public final class UrlOpener {
    public static final List<String> opened = new ArrayList<>();

    private UrlOpener() {
    }

    public static void open(String url) {
        Logger.log("open " + url);
        opened.add(url);
    }
}
