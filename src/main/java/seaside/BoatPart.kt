/*
 * An actor named boat whose horizontal speed is 20 times its heading; it is flipped horizontally
 * whenever that speed is negative.
 */
package seaside

import rs.lib.mp.gl.actor.Actor as GlActor
import rs.lib.mp.pixi.DisplayObject

class BoatPart(dob: DisplayObject) : GlActor(dob) {
    private var heading = 1.0f

    init {
        this.name = "boat"
    }

    fun setHeading(value: Float) {
        // An unchanged heading skips recomputing vx.
        if (this.heading == value) {
            return
        }
        this.heading = value
        updateFlip()
    }

    private fun updateFlip() {
        val v = 20.0f * this.heading
        this.vx = v
        this.isFlipX = v < 0.0f
    }

    companion object
}
