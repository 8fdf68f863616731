/*
 * Gives one shared entry point to the rslibMp native library. Callers load the library through
 * loadNativeLibrary and then reach image and Spine operations through getImage and getSpine. Those
 * two getters return the singletons of RsAndroidNativeImage and RsAndroidNativeSpine, which the
 * static block stores at class load.
 */
package rs.lib.android;

import core.Logger;
import core.NativeModule;

final public class RsAndroidNative implements NativeModule {

    static public final RsAndroidNative instance = new RsAndroidNative();
    private static final RsAndroidNativeImage imageImpl;
    private static final RsAndroidNativeSpine spineImpl;

    /**
     * Returns false instead of throwing when the library can't be linked, and logs the link
     * error's message. Native methods called after a failed load throw UnsatisfiedLinkError.
     */
    public final boolean loadNativeLibrary() {
        boolean result = true;
        try {
            System.loadLibrary("rslibMp");
        } catch (UnsatisfiedLinkError e) {
            result = false;
            Logger.log("rslibMp: " + e.getMessage());
        }
        return result;
    }

    private RsAndroidNative() {
    }

    @Override
    public RsAndroidNativeImage getImage() {
        return imageImpl;
    }

    @Override
    public RsAndroidNativeSpine getSpine() {
        return spineImpl;
    }

    /**
     * The byte size is passed apart from the array, so it does not have to match the array's
     * length.
     */
    public final native void glBufferDataS(int target, long size, short[] data, int usage);
    public final native void glBufferDataF(int target, long size, float[] data, int usage);

    public native void onTextureLoad(int frameID, int glID, int width, int height);

    static {
        // Static initializers run in textual order, so this runs after the instance field above
        // has been built.
        imageImpl = RsAndroidNativeImage.instance;
        spineImpl = RsAndroidNativeSpine.instance;
    }
}
