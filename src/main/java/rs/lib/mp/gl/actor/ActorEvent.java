package rs.lib.mp.gl.actor;

import rs.lib.mp.event.Event;

/** An event about an actor: it left the scene, was disposed, changed its state. */
public class ActorEvent extends Event {
    /**
     * The actor given at construction; getActor returns this same field.
     */
    public ActorBase actor;

    public ActorEvent(String type, ActorBase actor) {
        super(type);
        this.actor = actor;
    }

    public ActorBase getActor() {
        return actor;
    }
}
