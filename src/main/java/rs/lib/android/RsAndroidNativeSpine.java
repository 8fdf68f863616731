/*
 * A singleton that declares, as native methods, the Spine skeleton and animation operations that
 * NativeSpineOps requires. Two kinds of handle are used. Skeleton-level calls take an int id
 * together with the MpPixiRenderer. The skeleton, animState, animData and trackEntry calls take a
 * raw long handle instead. Several animState methods return a long track entry handle, which is
 * then passed as the trackEntry argument of the trackEntry setters and getters.
 */
package rs.lib.android;

import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.spine.SpineAnimationStateListener;

import core.NativeSpineOps;

final public class RsAndroidNativeSpine implements NativeSpineOps {

    static public final RsAndroidNativeSpine instance = new RsAndroidNativeSpine();

    private RsAndroidNativeSpine() {

    }

    /**
     * Returns the int id that the other id-based calls take, each paired with the same renderer.
     * It accepts both text data and a binary skeleton, alongside the atlas strings.
     */
    @Override
    public native int loadSkeleton(MpPixiRenderer mpPixiRenderer, String data, String[] atlasData, byte[] binarySkeleton, byte[][] names, long[] skinSlotAttachmentAnimationNames);
    @Override
    public native void setSkeleton(int id, MpPixiRenderer renderer, String skinName, long[] ptrs);
    @Override
    public native int freeSkeleton(int id, MpPixiRenderer renderer);

    /**
     * The time step dt is passed straight to native code as a float.
     */
    @Override
    public native void update(int id, MpPixiRenderer renderer, float dt);
    @Override
    public native void renderSkeleton(int id, MpPixiRenderer renderer, int layer);
    /**
     * isWorldBounds is an int flag, not a boolean, and bounds is a caller-supplied float array.
     */
    @Override
    public native void getBounds(int id, MpPixiRenderer renderer, int isWorldBounds, float[] bounds);

    /**
     * The first argument is named slot, not id. The child skeleton named by childAtlasUri gets a
     * full transform (position, scale, rotation) along with alpha, layer, depth and colorShift.
     */
    @Override
    public native void attachSkeletonToSlot(int slot, MpPixiRenderer renderer, String childAtlasUri, String slotName, float x, float y, float scaleX, float scaleY, float rotation, float alpha, int layer, int depth, float colorShift);
    /**
     * Both colours travel as float arrays, rgba for the main colour and dark_rgba for the dark
     * one. setColorForSlot limits the same change to one named slot.
     */
    @Override
    public native void setColor(int id, MpPixiRenderer renderer, float[] rgba, float[] dark_rgba);
    @Override
    public native void setColorForSlot(int id, MpPixiRenderer renderer, String slotName, float[] rgba, float[] dark_rgba);
    @Override
    public native int getSlotAtlasRegion(int id, MpPixiRenderer renderer, String slotName, float[] subregionBounds);

    /**
     * From here on, calls take a raw long pointer and no renderer. The pointer has to stay valid
     * in native memory for as long as it is used.
     */
    @Override
    public native void skeletonSetSkin(long ptr, String skin);
    @Override
    public native String skeletonGetSkin(long ptr);
    @Override
    public native void skeletonSetAttachment(long ptr, String slotName, String attachment);
    @Override
    public native void skeletonSetToSetupPose(long ptr);
    @Override
    public native void skeletonSetScaleX(long ptr, float scale);
    @Override
    public native void skeletonSetScaleY(long ptr, float scale);

    /**
     * Set and add both return a long track entry pointer for the trackEntry methods. Add also
     * takes a delay before the animation starts.
     */
    @Override
    public native long animStateSetAnimation(long animationState, MpPixiRenderer renderer, int trackIndex, String name, boolean loop);
    @Override
    public native long animStateAddAnimation(long animationState, MpPixiRenderer renderer, int trackIndex, String name, boolean loop, float delay);
    /**
     * The empty-animation variants take neither a renderer nor an animation name, only a mix
     * duration and, for the per-track forms, a track index.
     */
    @Override
    public native long animStateAddEmptyAnimation(long animationState, int trackIndex, float mixDuration, float delay);
    @Override
    public native void animStateClearTrack(long animationState, int trackIndex);
    @Override
    public native void animStateClearTracks(long animationState);
    /**
     * The listener is registered for the whole animation state. trackEntrySetListener attaches one
     * to a single track entry instead.
     */
    @Override
    public native void animStateSetListener(long animationState, MpPixiRenderer mpPixiRenderer, SpineAnimationStateListener callback);
    @Override
    public native void animStateSetEmptyAnimations(long animationState, float mixDuration);
    /**
     * Returns the track entry pointer.
     */
    @Override
    public native long animStateSetEmptyAnimation(long animationState, int trackIndex, float mixDuration);
    @Override
    public native boolean animStateHasAnimation(long animationState, MpPixiRenderer renderer, String animationName);
    @Override
    public native long animStateGetCurrent(long animationState, int trackIndex);
    /**
     * Enable and disable come as a pair acting on the same animation state handle.
     */
    @Override
    public native void animStateEnableQueue(long animationState);
    @Override
    public native void animStateDisableQueue(long animationState);
    @Override
    public native void animStateSetTimeScale(long animationState, float timeScale);
    /**
     * Despite the animData prefix, both mix setters take the same animationState handle as the
     * animState calls.
     */
    @Override
    public native void animDataSetDefaultMix(long animationState, float duration);
    @Override
    public native void animDataSetMix(long animationState, String from, String to, float mixDuration);

    /**
     * The getters read one value each from a track entry pointer returned by the animState
     * methods.
     */
    @Override
    public native String trackEntryGetAnimationName(long trackEntry);
    @Override
    public native float trackEntryGetTrackTime(long trackEntry);
    @Override
    public native float trackEntryGetTrackRemainingTime(long trackEntry);
    @Override
    public native boolean trackEntryIsComplete(long trackEntry);
    /**
     * Each setter writes a single float or boolean on the track entry the pointer names.
     */
    @Override
    public native void trackEntrySetTrackTime(long trackEntry, float value);
    @Override
    public native void trackEntrySetTrackEnd(long trackEntry, float value);
    @Override
    public native void trackEntrySetAnimationStart(long trackEntry, float value);
    @Override
    public native void trackEntrySetAnimationEnd(long trackEntry, float value);
    @Override
    public native void trackEntrySetAnimationLast(long trackEntry, float value);
    @Override
    public native void trackEntrySetLoop(long trackEntry, boolean value);
    @Override
    public native void trackEntrySetReverse(long trackEntry, boolean value);
    @Override
    public native void trackEntrySetAlpha(long trackEntry, float value);
    @Override
    public native void trackEntrySetMixTime(long trackEntry, float value);
    @Override
    public native void trackEntrySetMixDuration(long trackEntry, float value);
    @Override
    public native void trackEntrySetTimeScale(long trackEntry, float value);
    @Override
    public native void trackEntrySetDelay(long trackEntry, float value);
    @Override
    public native void trackEntrySetListener(long trackEntry, MpPixiRenderer mpPixiRenderer, SpineAnimationStateListener listener);
    @Override
    public native void trackEntrySetShortestRotation(long trackEntry, boolean shortestRotation);
}
