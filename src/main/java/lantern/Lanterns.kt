/*
 * Groups count lanterns, named lantern1, lantern2 and so on, at one shared distance, and gives
 * them a common wind speed read from the WindModel. While attached it listens to the model's
 * change event, recomputes the speed and tells each Lantern child to update its lamps.
 */
package lantern

import wind.WindModel
import math.MathUtils as MathUtil
import yo.lib.mp.gl.landscape.core.Creature
import kotlin.math.absoluteValue

class Lanterns(count: Int, distance: Float, private val windModel: WindModel) : Creature() {
    var windSpeed: Float = 0f
        private set

    init {
        this.distance = distance
        for (i in 0..<count) {
            val lantern = Lantern(distance, "lantern${i + 1}")
            add(lantern)
        }
    }

    private fun computeWindSpeed(): Float {
        val maxWindSpeed = 8f
        var speed = windModel.getSpeed()
        // The speed is clamped to plus or minus 8 before easing, so -12 becomes -8.
        if (speed.absoluteValue > maxWindSpeed) speed = if (speed > 0) +maxWindSpeed else -maxWindSpeed
        return MathUtil.ease(speed, 3f)
    }

    private fun onWindSpeedChange (e: Any?) {
        windSpeed = computeWindSpeed()
        for (i in 0..<children.size) {
            val child = children[i]
            if (child is Lantern) child.onWindChanged()
        }
    }

    override fun doAttach() {
        windSpeed = computeWindSpeed()
        windModel.onChange.add(::onWindSpeedChange)
    }

    /**
     * Throws if the index is out of range or if that child is not a Lantern.
     */
    fun getLantern(i: Int): Lantern = children[i] as Lantern

    override fun doDetach() {
        windModel.onChange.remove(::onWindSpeedChange)
    }
}
