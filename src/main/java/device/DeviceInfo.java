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
        return dpi / 160f;
    }

    public static void setDpi(float value) {
        dpi = value;
    }
}
