package core;

/** Image operations on raw pixel arrays, done by the native library or by its stand-in. */
public interface NativeImageOps {
    /**
     * Both implementations take the caller's arrays; this interface fixes only the signatures.
     */
    byte[] loadFromMemory(byte[] imageData, int imageLength, int[] outData);
    void blend(byte[] src1, byte[] src2, int[] outData, int format);
    void invert(byte[] data);
    void copyChannel(byte[] src, byte[] dst, int width, int height, int srcChannel);
    void gaussianBlur(byte[] data, int[] info, int blurAny, int growQuality);
    void setTransparentColor(byte[] imageData, int rgb, long alphaOverloat);
    byte[] resize(byte[] data, int[] inData, int width, int height, int imageFormat, boolean keepAspectRatio);
    boolean getBasicInfo(byte[] data, int[] outData);
}
