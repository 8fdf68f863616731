/*
 * Gives a scooter a colour drawn once, at construction, from a fixed list; each colour update then
 * repaints its child named body with it.
 */
package welrivex.vehicle

import app.street.WelriVex
import color.ColorUtils
import util.RandomUtils

/** A motor scooter of a random colour, that its riders' clothes may match. */
class VespaBehavior(welriVex: WelriVex) : VehicleBehavior(welriVex, "VespaSymbol") {
    private val color = RandomUtils.randomItem(COLORS)

    init {
        setLength(60f)
        setSpeedRange(30f, 20f)
    }

    fun getColor(): Int = color

    /**
     * Tints the body first, then multiplies in the ambient transform so light changes still reach
     * it; with no body child it stops after the base update.
     */
    override fun updateColors() {
        super.updateColors()
        val body = container.getChildByNameOrNull("body") ?: return
        val transform = body.requestColorTransform()
        ColorUtils.tint(transform, color)
        ColorUtils.multiply(transform, ambientTransform)
        body.applyColorTransform()
    }

    companion object {
        private val COLORS = intArrayOf(0xC0392B, 0x2E86C1, 0xF4D03F, 0x27AE60, 0xF5F5F5)
    }
}
