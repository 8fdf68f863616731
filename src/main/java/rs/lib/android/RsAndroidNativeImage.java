/*
 * A singleton whose image operations are all native methods in the library that RsAndroidNative
 * loads; Java only declares the signatures that NativeImageOps requires. Results come back either
 * as returned byte arrays or through caller-supplied arrays such as outData and info, passed next
 * to the pixel bytes.
 */
package rs.lib.android;

import core.NativeImageOps;

final public class RsAndroidNativeImage implements NativeImageOps {
    /**
     * The private constructor makes this field the only instance.
     */
    public static final RsAndroidNativeImage instance = new RsAndroidNativeImage();

    private RsAndroidNativeImage() {

    }

    @Override
    public native byte[] loadFromMemory(byte[] imageData, int imageLength, int[] outData);

    @Override
    public native void blend(byte[] src1, byte[] src2, int[] outData, int format);

    @Override
    public native void invert(byte[] data);

    @Override
    public native void copyChannel(byte[] src, byte[] dst, int width, int height, int srcChannel);

    @Override
    public native void gaussianBlur(byte[] data, int[] info, int blurAny, int growQuality);

    @Override
    public native void setTransparentColor(byte[] imageData, int rgb, long alphaOverloat);

    @Override
    public native byte[] resize(byte[] data, int[] inData, int width, int height, int imageFormat, boolean keepAspectRatio);

    @Override
    public native boolean getBasicInfo(byte[] data, int[] outData);
}
