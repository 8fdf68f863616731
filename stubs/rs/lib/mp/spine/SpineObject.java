// Stand-in for the native skeleton runtime's skeleton display object (inside the native library
// rslibMp): it draws nothing of the skeleton (its placeholder art is its children); it keeps the
// skeleton's data, skin, animation state, the skeletons attached to its slots and the slots' colour
// transforms, and runs the animation state on while it plays.
package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.pixi.Container;

public class SpineObject extends Container {
    /** The skeleton's pose: its skin and its mirroring in x. */
    public static class Skeleton {
        private String skin = "";
        private float scaleX = 1f;

        public String getSkin() {
            return skin;
        }

        public void setSkin(String skin) {
            this.skin = skin;
        }

        public float getScaleX() {
            return scaleX;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public void setToSetupPose() {
        }
    }

    private SpineSkeletonData data;
    private final SpineAnimationState state;
    private final Skeleton skeleton = new Skeleton();
    private final Map<String, SpineObject> slotSkeletons = new HashMap<>();
    private final Map<String, float[]> slotColorTransforms = new HashMap<>();
    private boolean playing = false;

    public SpineObject(String skeletonPath) {
        data = SpineSkeletonData.load(skeletonPath);
        state = new SpineAnimationState(data);
    }

    public String getSkeletonPath() {
        return data.getPath();
    }

    /** Loads another skeleton in place of this one; the tracks are cleared. */
    public void setSkeleton(String skeletonPath) {
        data = SpineSkeletonData.load(skeletonPath);
        state.setData(data);
    }

    public SpineAnimationState getState() {
        return state;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public SpineTrackEntry setAnimation(int track, String name, boolean loop, boolean force) {
        return state.setAnimation(track, name, loop);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Runs the animation by the seconds, while the skeleton plays. */
    public void update(float seconds) {
        if (playing) {
            state.update(seconds);
        }
    }

    /** Shows the other skeleton at the slot, following the bone. */
    public void attachSkeletonToSlot(String slot, String bone, float scale, float angle, float scaleX, float scaleY, float x, float y, float mixDuration, SpineObject other) {
        slotSkeletons.put(slot, other);
    }

    public SpineObject getSlotSkeleton(String slot) {
        return slotSkeletons.get(slot);
    }

    public void setSlotColorTransform(String slot, float[] transform) {
        slotColorTransforms.put(slot, transform);
    }

    public float[] getSlotColorTransform(String slot) {
        return slotColorTransforms.get(slot);
    }
}
