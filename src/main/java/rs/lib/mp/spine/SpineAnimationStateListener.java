package rs.lib.mp.spine;

import rs.lib.mp.pixi.MpPixiRenderer;

/** Hears a skeleton's animation state; the skeleton runtime calls it on the renderer's thread. */
public abstract class SpineAnimationStateListener {
    /** The type of the event of a clip's end (each loop's, for a looping clip). */
    public static final int COMPLETE = 3;
    /** The type of a named event of a clip. */
    public static final int EVENT = 5;

    public final MpPixiRenderer renderer;

    public SpineAnimationStateListener(MpPixiRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Listeners compare type with COMPLETE and EVENT. For an EVENT, name belongs to the named
     * event.
     */
    public abstract void onEvent(SpineAnimationState state, int type, SpineTrackEntry entry, String name);
}
