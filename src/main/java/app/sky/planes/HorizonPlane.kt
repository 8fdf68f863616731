/*
 * Lays out the first child, cast to PlaneBox, using x 0, the full width and 0.8 of this plane's
 * height for both y arguments.
 */
package app.sky.planes

import app.sky.PlaneBase
import app.sky.Sky

class HorizonPlane(sky: Sky) : PlaneBase(sky) {
	override fun onLayout() {
		val horizonBox = getChildAt(0) as PlaneBox
		val x = 0f
		val width = width.toFloat()
		val y = 0.8f * height
		horizonBox.setBounds(x, y, width, y)
	}
}
