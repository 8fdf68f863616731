package animation

/**
 * The base of the animation data pieces that hold other pieces to release.
 */
open class AnimationBase {
    /**
     * Does nothing here; subclasses override it to release what they hold.
     */
    open fun dispose() {
    }
}
