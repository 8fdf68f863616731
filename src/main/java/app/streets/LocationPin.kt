/*
 * Builds a colored rectangle scaled by the vector scale and pivoted at its bottom-left corner.
 * pinWidth is read only when the display object is created, so set it before then.
 */
package app.streets

import rs.lib.mp.pixi.ColorRect as ColoredRect
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.DobPart as LandscapeViewBase

class LocationPin(path: String) : LandscapeViewBase(path) {
	private var pinWidth = 20f
	private val pinHeight = 8f
	private val color = 0x328FE1

	override fun doCreateDob(): DisplayObject? {
		val scale = getVectorScale()
		val r = ColoredRect()
		r.name = "pin"
		r.setColor(color)
		r.setSize(pinWidth * scale, pinHeight * scale)
		r.pivotX = 0f
		r.pivotY = r.getHeight()
		return r
	}

	fun setPinWidth(pinWidth: Float) {
		this.pinWidth = pinWidth
	}
}
