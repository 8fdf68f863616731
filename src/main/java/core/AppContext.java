package core;

/** The app's state shared by its parts: the mode it runs in (see mode.Modes). */
public final class AppContext {
    /**
     * One mode for the whole process, "regular" until setMode changes it.
     */
    private static String mode = "regular";

    private AppContext() {
    }

    public static String getMode() {
        return mode;
    }

    public static void setMode(String value) {
        mode = value;
    }
}
