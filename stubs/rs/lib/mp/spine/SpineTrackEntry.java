// Stand-in for the native skeleton runtime's track entry (inside the native library rslibMp):
// one clip playing on a track; its time runs on as the state updates.
package rs.lib.mp.spine;

import java.util.Map;

public class SpineTrackEntry {
    /** What setAnimation gives for a clip the skeleton does not have. */
    public static final SpineTrackEntry NULL = new SpineTrackEntry(null, 0f, false, null);

    private final String animationName;
    private final float duration;
    private final boolean loop;
    private final Map<String, Float> events;
    private float trackTime;
    private float timeScale = 1f;
    private float mixDuration;
    private float delay;
    private SpineAnimationStateListener listener;

    SpineTrackEntry(String animationName, float duration, boolean loop, Map<String, Float> events) {
        this.animationName = animationName;
        this.duration = duration;
        this.loop = loop;
        this.events = events;
    }

    public boolean isNull() {
        return animationName == null;
    }

    public String getAnimationName() {
        return animationName;
    }

    public boolean isLoop() {
        return loop;
    }

    /** True once the clip has played to its end (a looping clip: its first loop). */
    public boolean isComplete() {
        return !isNull() && trackTime >= duration;
    }

    public float getTrackTime() {
        return trackTime;
    }

    public float getTrackRemainingTime() {
        if (isNull()) {
            return 0f;
        }
        if (loop && duration > 0f) {
            return duration - trackTime % duration;
        }
        return Math.max(0f, duration - trackTime);
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public float getMixDuration() {
        return mixDuration;
    }

    public void setMixDuration(float mixDuration) {
        this.mixDuration = mixDuration;
    }

    float getDelay() {
        return delay;
    }

    void setDelay(float delay) {
        this.delay = delay;
    }

    public SpineAnimationStateListener getListener() {
        return listener;
    }

    public void setListener(SpineAnimationStateListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the clip on by the seconds and tells the listener of the named events passed and of each
     * end of the clip reached.
     */
    void advance(SpineAnimationState state, float seconds) {
        if (isNull()) {
            return;
        }
        float from = trackTime;
        trackTime += seconds * timeScale;
        if (listener == null || duration <= 0f) {
            return;
        }
        int loops = loop ? (int) (trackTime / duration) - (int) (from / duration) : (from < duration && trackTime >= duration ? 1 : 0);
        if (events != null) {
            for (Map.Entry<String, Float> event : events.entrySet()) {
                float at = event.getValue();
                float start = loop ? from % duration : from;
                float end = loop ? start + (trackTime - from) : trackTime;
                if (at >= start && at < end || loop && at + duration >= start && at + duration < end) {
                    listener.onEvent(state, SpineAnimationStateListener.EVENT, this, event.getKey());
                }
            }
        }
        for (int i = 0; i < loops; i++) {
            listener.onEvent(state, SpineAnimationStateListener.COMPLETE, this, animationName);
        }
    }

    @Override
    public String toString() {
        return isNull() ? "SpineTrackEntry(null)" : "SpineTrackEntry(" + animationName + " " + trackTime + "/" + duration + ")";
    }
}
