/*
 * Declares the skeleton runtime calls the app makes through the native library. Skeletons are
 * reached two ways. loadSkeleton returns an int id, and setSkeleton, update, renderSkeleton,
 * getBounds, the colour calls, getSlotAtlasRegion and freeSkeleton take that id with the renderer.
 * The skeleton, animState, animData and trackEntry calls take long handles instead. Several
 * animState calls return long handles in turn, and the trackEntry setters act on one such entry.
 */
package core;

import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.spine.SpineAnimationStateListener;

/** The skeleton runtime's operations, done by the native library or by its stand-in. */
public interface NativeSpineOps {
    /**
     * The skeleton comes as text data or as binary, with its atlas pages as strings; the id it
     * returns is what the id-taking calls expect.
     */
    int loadSkeleton(MpPixiRenderer mpPixiRenderer, String data, String[] atlasData, byte[] binarySkeleton, byte[][] names, long[] skinSlotAttachmentAnimationNames);
    void setSkeleton(int id, MpPixiRenderer renderer, String skinName, long[] ptrs);
    int freeSkeleton(int id, MpPixiRenderer renderer);
    void update(int id, MpPixiRenderer renderer, float dt);
    void renderSkeleton(int id, MpPixiRenderer renderer, int layer);
    /**
     * Nothing is returned: the bounds land in the float array the caller passes, and the
     * world-or-local choice is passed as an int.
     */
    void getBounds(int id, MpPixiRenderer renderer, int isWorldBounds, float[] bounds);
    void attachSkeletonToSlot(int slot, MpPixiRenderer renderer, String childAtlasUri, String slotName, float x, float y, float scaleX, float scaleY, float rotation, float alpha, int layer, int depth, float colorShift);
    /**
     * Tints come as two float arrays, a colour and a dark colour, for the whole skeleton here or
     * for one named slot below.
     */
    void setColor(int id, MpPixiRenderer renderer, float[] rgba, float[] dark_rgba);
    void setColorForSlot(int id, MpPixiRenderer renderer, String slotName, float[] rgba, float[] dark_rgba);
    int getSlotAtlasRegion(int id, MpPixiRenderer renderer, String slotName, float[] subregionBounds);
    void skeletonSetSkin(long ptr, String skin);
    String skeletonGetSkin(long ptr);
    void skeletonSetAttachment(long ptr, String slotName, String attachment);
    void skeletonSetToSetupPose(long ptr);
    void skeletonSetScaleX(long ptr, float scale);
    void skeletonSetScaleY(long ptr, float scale);
    /**
     * In Spine, setting an animation replaces what plays on the track at once, while adding one
     * queues it after the current one, after its delay.
     */
    long animStateSetAnimation(long animationState, MpPixiRenderer renderer, int trackIndex, String name, boolean loop);
    long animStateAddAnimation(long animationState, MpPixiRenderer renderer, int trackIndex, String name, boolean loop, float delay);
    long animStateAddEmptyAnimation(long animationState, int trackIndex, float mixDuration, float delay);
    void animStateClearTrack(long animationState, int trackIndex);
    void animStateClearTracks(long animationState);
    /**
     * A listener can hear a whole animation state here, or only one track entry through
     * trackEntrySetListener.
     */
    void animStateSetListener(long animationState, MpPixiRenderer mpPixiRenderer, SpineAnimationStateListener callback);
    void animStateSetEmptyAnimations(long animationState, float mixDuration);
    long animStateSetEmptyAnimation(long animationState, int trackIndex, float mixDuration);
    boolean animStateHasAnimation(long animationState, MpPixiRenderer renderer, String animationName);
    long animStateGetCurrent(long animationState, int trackIndex);
    void animStateEnableQueue(long animationState);
    void animStateDisableQueue(long animationState);
    void animStateSetTimeScale(long animationState, float timeScale);
    void animDataSetDefaultMix(long animationState, float duration);
    void animDataSetMix(long animationState, String from, String to, float mixDuration);
    String trackEntryGetAnimationName(long trackEntry);
    float trackEntryGetTrackTime(long trackEntry);
    float trackEntryGetTrackRemainingTime(long trackEntry);
    boolean trackEntryIsComplete(long trackEntry);
    void trackEntrySetTrackTime(long trackEntry, float value);
    void trackEntrySetTrackEnd(long trackEntry, float value);
    void trackEntrySetAnimationStart(long trackEntry, float value);
    void trackEntrySetAnimationEnd(long trackEntry, float value);
    void trackEntrySetAnimationLast(long trackEntry, float value);
    void trackEntrySetLoop(long trackEntry, boolean value);
    void trackEntrySetReverse(long trackEntry, boolean value);
    void trackEntrySetAlpha(long trackEntry, float value);
    void trackEntrySetMixTime(long trackEntry, float value);
    void trackEntrySetMixDuration(long trackEntry, float value);
    void trackEntrySetTimeScale(long trackEntry, float value);
    void trackEntrySetDelay(long trackEntry, float value);
    void trackEntrySetListener(long trackEntry, MpPixiRenderer mpPixiRenderer, SpineAnimationStateListener listener);
    void trackEntrySetShortestRotation(long trackEntry, boolean shortestRotation);
}
