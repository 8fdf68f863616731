package device;

/** The screen the program draws on; the host sets it, 160 dpi when not told. */
public final class DeviceInfo {
    private static float dpi = 160f;

    private DeviceInfo() {
    }

    public static float getDpi() {
        return dpi;
    }

    /** Pixels per density-independent pixel: the dpi over 160. */
    public static float getDensity() {
        // E.g. 320 dpi gives 2; the default 160 gives 1.
        return dpi / 160f;
    }

    public static void setDpi(float value) {
        dpi = value;
    }

    private static boolean tablet = false;
    private static boolean compact = false;
    /**
     * Desktop until setKind says otherwise; tablet and compact start false.
     */
    private static boolean desktop = true;

    /** A large touch screen. */
    public static boolean isTablet() {
        return tablet;
    }

    /** A narrow screen, where the header keeps one button at its leading edge. */
    public static boolean isCompact() {
        return compact;
    }

    /** A desktop machine: the host here, until it says otherwise. */
    public static boolean isDesktop() {
        return desktop;
    }

    public static void setKind(boolean tablet, boolean compact, boolean desktop) {
        // Each call replaces all three at once.
        DeviceInfo.tablet = tablet;
        DeviceInfo.compact = compact;
        DeviceInfo.desktop = desktop;
    }
}
