package rs.lib.mp.spine;

import rs.lib.mp.pixi.MpPixiRenderer;

/** Hears a skeleton's animation state; the skeleton runtime calls it on the renderer's thread. */
public abstract class SpineAnimationStateListener {
    public final MpPixiRenderer renderer;

    public SpineAnimationStateListener(MpPixiRenderer renderer) {
        this.renderer = renderer;
    }
}
