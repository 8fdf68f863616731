package device;

/** The screen the program draws on; the host sets it, 160 dpi when not told. */
public final class DeviceInfo {
    private static float dpi = 160f;

    private DeviceInfo() {
    }

    public static float getDpi() {
        return dpi;
    }

    public static void setDpi(float value) {
        dpi = value;
    }
}
