/*
 * Moves a display object horizontally across a span at a constant speed per second and finishes at
 * the far side. The sign of speed chooses the direction, and attach places mc just past the
 * starting edge.
 */
package app.people

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import script.TickScript as ScriptBase

class WalkingSprite(private val parent: Container) : ScriptBase() {
	lateinit var mc: DisplayObject
	var startX = 0f
	var centerX = 100f
	var speed = 1f
	private var minX = 0f
	private var maxX = 0f
	private var currentX = 0f

	override fun detach() {
		if (!parent.isDisposed) {
			parent.removeChild(mc)
		}
	}

	override fun attach() {
		// start and end just outside the visible range
		minX = startX - DisplayUtil.getWidth(mc) / 2
		maxX = centerX + DisplayUtil.getWidth(mc) / 2
		currentX = if (speed > 0) minX else maxX
		mc.x = currentX
		parent.addChild(mc)
	}

	override fun update(dt: Long) {
		var stop = false
		val deltaX = speed * dt / 1000
		currentX += deltaX
		if (deltaX > 0) {
			// Clamps to the end so mc stops exactly half its width past the edge before done.
			if (currentX > maxX) {
				currentX = maxX
				stop = true
			}
		} else {
			if (currentX < minX) {
				currentX = minX
				stop = true
			}
		}
		mc.x = currentX
		if (stop) {
			done()
		}
	}

}
