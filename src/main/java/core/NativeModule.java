package core;

/** The native library's entry: its image and skeleton operations. */
public interface NativeModule {
    /**
     * The image half of the module; getSpine gives the skeleton half.
     */
    NativeImageOps getImage();

    NativeSpineOps getSpine();
}
