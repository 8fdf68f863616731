/*
 * Animates a cat shadow that rises from baseY to targetY, holds for a random pause, sinks back and
 * then finishes. The owner sets mc and the positions before starting. attach picks the sound,
 * pause and x, and update derives y from elapsed time alone.
 */
package app.people

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import script.TickScript as ScriptBase
import util.RandomUtils.randomFloat as randomBetween
import util.RandomUtils.randomInRange
import util.RandomUtils.randomItem
import util.RandomTimer

internal class CatSprite(private val parent: Container) : ScriptBase() {
	lateinit var mc: DisplayObject
	var soundName: String? = null
	private var elapsed = 0f
	var startX = 0f
	var endX = 100f
	var baseY = 0f
	var targetY = 0f
	private var riseTime = 100f
	private var pauseTime = 0f
	private var fallTime = 100f

	override fun detach() {
		if (!parent.isDisposed) {
			parent.removeChild(mc)
		}
	}

	override fun attach() {
		elapsed = 0f
		soundName = randomItem(soundNames)
		pauseTime = randomInRange(catPauseRange)
		// Keeps a quarter of mc's width inside startX..endX on each side.
		mc.x = randomBetween(startX + DisplayUtil.getWidth(mc) / 4, endX - DisplayUtil.getWidth(mc) / 4)
		mc.y = baseY
		parent.addChild(mc)

	}

	override fun update(dt: Long) {
		elapsed += dt.toFloat()
		// rise from baseY to targetY
		var t = elapsed - riseTime
		if (t < 0) {
			// t runs from -riseTime to 0, so 1 + t/riseTime runs from 0 to 1; at elapsed 50 of
			// 100, y is halfway.
			mc.y = baseY + (targetY - baseY) * (1 + t / riseTime)
			return
		}
		// stay at targetY
		t -= pauseTime
		if (t < 0) {
			mc.y = targetY
			return
		}

		// go back down to baseY
		t -= fallTime
		if (t < 0) {
			mc.y = targetY + (baseY - targetY) * (1 + t / fallTime)
			return
		}

		done()
	}

	companion object {
		private val soundNames = arrayOf("cat-01")
		private val catPauseRange = RandomTimer(2000f, 10000f)
	}
}
