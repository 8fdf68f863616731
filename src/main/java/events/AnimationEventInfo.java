package events;

import app.animation.AnimationState2;
import rs.lib.mp.event.Event;

/** An armature's animation event ("start", "complete", "loopComplete") with the playback it tells of. */
public class AnimationEventInfo extends Event {
    private AnimationState2 animationState;

    public AnimationEventInfo(String type) {
        super(type);
    }

    /** The name of the clip the event tells of. */
    public String getName() {
        return animationState != null ? animationState.getName() : null;
    }

    public AnimationState2 getAnimationState() {
        return animationState;
    }

    public void setAnimationState(AnimationState2 animationState) {
        this.animationState = animationState;
    }
}
