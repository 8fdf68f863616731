/*
 * Shows a person who grows, slides and fades in, stays for a random delay, then shrinks, slides
 * back and fades out before finishing. attach picks a sound by gender, the delay and two random x
 * positions, and sets a small, transparent start state. update derives every property from elapsed
 * time in three phases.
 */
package app.people

import core.Logger
import util.RandomTimer
import kotlin.math.min
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import script.TickScript as ScriptBase
import util.RandomUtils.randomFloat as randomBetween
import util.RandomUtils.randomInRange
import util.RandomUtils.randomItem

internal class HumanSprite(private val parent: Container) : ScriptBase() {
	lateinit var mc: DisplayObject
	var soundName: String? = null
		private set
	private var elapsed = 0f
	private var startX = 0f
	private var endX = 0f
	private var randomDelay = 0f
	var spawnX = 0f
	var targetX = 100f
	private var fadeInTime = 3000f
	private var fadeOutTime = 1000f
	private var minScale = 0.75f
	var baseScale = 1f
	private var maxScale = 1f
	var gender = 0
	var baseY = 0f
	var duration = 0f
	var flipped = false

	override fun detach() {
		if (!parent.isDisposed) {
			val mc = mc
			if (mc.parent !== parent) {
				Logger.error("bad parent, mc.parent=${mc.parent}")
			} else {
				parent.removeChild(mc)
			}
		}
	}

	override fun attach() {
		// gender 1 selects the male sounds, and any other value selects the female ones.
		soundName = randomItem(if (gender == 1) maleSounds else femaleSounds)
		elapsed = 0f
		randomDelay = randomInRange(pauseRange)
		mc.scaleX = baseScale
		if (flipped) mc.scaleX = -mc.scaleX
		mc.scaleY = baseScale
		// startX and endX are drawn independently, and each keeps a quarter of mc's width inside
		// spawnX..targetX.
		startX = randomBetween(spawnX + DisplayUtil.getWidth(mc) / 4, targetX - DisplayUtil.getWidth(mc) / 4)
		endX = randomBetween(spawnX + DisplayUtil.getWidth(mc) / 4, targetX - DisplayUtil.getWidth(mc) / 4)
		mc.scaleX = (if (flipped) -baseScale else baseScale) * minScale
		mc.scaleY = baseScale * minScale
		mc.x = startX
		mc.y = baseY
		mc.alpha = 0f
		parent.addChild(mc)
	}

	override fun update(dt: Long) {
		elapsed += dt.toFloat()
		// approach: grow, move from startX to endX and fade in
		var t = elapsed - fadeInTime
		if (t < 0) {
			val k = 1 + t/fadeInTime
			// At elapsed 1500, k is 0.5 and the scale is baseScale times 0.875, between minScale
			// 0.75 and maxScale 1.
			val q = baseScale * (minScale + (maxScale - minScale) * k)
			mc.scaleX = if (flipped) -q else q
			mc.scaleY = q
			mc.x = startX + (endX - startX) * k
			mc.alpha = min(1f, k)
			return
		}
		t -= randomDelay
		if (t < 0) {
			return
		}

		// leave: shrink, move back to startX and fade out
		t -= fadeOutTime
		if (t < 0) {
			// Here k rises from 0 to 1, mirroring the approach: scale returns to minScale, x
			// returns to startX and alpha falls to 0.
			val k = 1 + t/fadeOutTime
			val q = baseScale * (minScale + (maxScale - minScale) * (1-k))
			mc.scaleX = if (flipped) -q else q
			mc.scaleY = q

			mc.x = endX + (startX - endX) * k
			mc.alpha = min(1f, (1-k))
			return
		}
		done()
	}

	companion object {
		private val pauseRange = RandomTimer(2000f, 60000f)
		private val maleSounds = arrayOf("man_gasp-01", "man_gasp-02")
		private val femaleSounds = arrayOf("woman_hmm-01", "woman_hmm-02")
	}
}
