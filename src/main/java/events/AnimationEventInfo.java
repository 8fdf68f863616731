package events;

import app.animation.ClipState;
import rs.lib.mp.event.Event;

/** An armature's animation event ("start", "complete", "loopComplete") with the playback it tells of. */
public class AnimationEventInfo extends Event {
    private ClipState animationState;

    public AnimationEventInfo(String type) {
        super(type);
    }

    /** The name of the clip the event tells of. */
    public String getName() {
        // Null until a playback state is set, so the event's name is null too.
        return animationState != null ? animationState.getName() : null;
    }

    public ClipState getAnimationState() {
        return animationState;
    }

    public void setAnimationState(ClipState animationState) {
        this.animationState = animationState;
    }
}
