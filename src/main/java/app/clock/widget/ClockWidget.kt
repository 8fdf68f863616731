/*
 * Widget at distance 310 holding one clock part at the same distance, registering two plain and
 * three biased weights.
 */
package app.clock.widget

import app.clock.ClockLandscapePart
import landscape.LandscapeWidget

class ClockWidget(path: String) :
    LandscapeWidget(path, 310f) {

    init {
        add(ClockLandscapePart("clock", 310f))
    }

    override fun addWeights() {
        val weights = landscapeContext().getWeights()
        weights.addWeight("w1")
        weights.addWeight("w2")
        weights.addBiasedWeight("w3")
        weights.addBiasedWeight("w4")
        weights.addBiasedWeight("w5")
    }
}
