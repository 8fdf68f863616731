package signs

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Creature

/** A road sign of the art; its offset is how far it stands, for its tint. */
class SignPart(path: String, offset: Float) : Creature(path) {
    init {
        distance = offset
    }

    override fun doAttach() {
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.all || delta.light) update()
    }

    private fun update() {
        setDistanceColorTransform(checkNotNull(dob), distance)
    }
}
