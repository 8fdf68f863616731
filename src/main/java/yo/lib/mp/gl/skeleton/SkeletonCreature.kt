package yo.lib.mp.gl.skeleton

import body.SpineBodyController
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * A landscape actor with a skeleton body: its content is the skeleton, whose animation runs on with
 * the actor's ticks, before its script's step.
 */
open class SkeletonCreature(view: LandscapeView, spineObject: SpineObject) : LandscapeActor(view, spineObject) {
    private val body = SpineBodyController(spineObject)

    fun getBody(): SpineBodyController = body

    fun getView(): SpineBodyController = body

    val node: SpineBodyController?
        get() = body

    override fun tick(deltaMs: Long) {
        // Milliseconds to seconds: 16 ms advances the skeleton 0.016 s. It runs before super.tick,
        // so the script's step sees the new pose.
        body.getSpineObject().update(deltaMs / 1000f)
        super.tick(deltaMs)
    }
}
