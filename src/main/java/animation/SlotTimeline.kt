package animation

/**
 * A slot's timeline in a clip, named after its slot.
 */
class SlotTimeline(val name: String) : AnimationBase()
