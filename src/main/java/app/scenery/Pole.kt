package app.scenery

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.Creature

/** A pole of the art, tinted as a thing at its distance. */
open class Pole(distance: Float, path: String) : Creature(path) {
    init {
        this.distance = distance
    }

    override fun doAttach() {
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // Only a change of everything or of the light retints the pole.
        if (delta.all || delta.light) update()
    }

    private fun update() {
        // Throws if the creature has no display object yet.
        setDistanceColorTransform(checkNotNull(dob), distance)
    }
}
