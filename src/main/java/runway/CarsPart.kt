/*
 * Keeps one or two cars driving along the bottom of the view and adds more at random intervals. On
 * attach it places the first cars anywhere across the view, then arms a timer; each tick adds a
 * car that enters from the left or right edge and rearms the timer with a fresh 10 to 20 second
 * delay. Pausing stops the timer and resuming rearms it. Each car is a RunawayCarPart child that
 * calls removeCar on this parent when its movement ends, and detaching stops the timer and removes
 * every child.
 */
package runway

import util.RandomUtils
import rs.lib.mp.time.Timer
import random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.Creature
import kotlin.math.floor

class CarsPart(name: String?, type: String?) : Creature(name, type) {
	private val timer = Timer(1000, 1)

	override fun doAttach() {
		spawnCars()
		resetTimer()
		// The listener is added after resetTimer has started the timer; doDetach removes it again.
		timer.onTick.add(tickListener)
	}

	override fun doDetach() {
		timer.stop()
		timer.onTick.remove(tickListener)
		removeAll()
	}

	override fun doLandscapeContextChange(delta: ContextDelta) {
		if (delta.all) {
			update()
		} else if (delta.light) {
			onContextChanged()
		}
	}

	private fun onContextChanged() {

	}

	private fun update() {
		onContextChanged()
	}

	override fun doPlay(play: Boolean) {
		if (!play) {
			timer.stop()
		}
		else{
			resetTimer()
		}
	}

	private fun addCar(): RunawayCarPart {
		val scale = vectorScale
		val part = RunawayCarPart()
		add(part)
		// A part that found no car art is dropped, as a cutter is.
		if (part.dob == null) return part.also { remove(it) }
		val actor = part.actor
		actor.vx = randomSpeed() * scale
		// The car starts half its width past the left edge. The branch below moves it half a width
		// past the right edge, reverses vx and flips the art, so it drives in from whichever side
		// it starts on.
		actor.worldX = -actor.width / 2
		actor.worldY = 5f * scale
		if (Math.random() < 0.5){
			actor.worldX = view.getWidth() + actor.width / 2
			actor.vx = -actor.vx
			actor.flipX = true
		}
		part.createCar()
		return part
	}

	private fun spawnCars() {
		// floor(random * 2) is 0 or 1, so n is 1 or 2; for example, random 0.7 gives floor(1.4) =
		// 1 and two cars.
		val n = 1 + floor(Math.random() * 2).toInt()
		for (i in 0 until n) {
            spawnCarAtEdge()
		}
	}

	private fun spawnCarAtEdge(): RunawayCarPart {
		val scale = vectorScale
		val part = RunawayCarPart()
		add(part)
		// A part that found no car art is dropped, as a cutter is.
		if (part.dob == null) return part.also { remove(it) }
		val actor = part.actor
		actor.vx = randomSpeed() * scale
		val range = view.getWidth()
		// Start x runs from -width/2 up to about range + width/2; with width 40 and range 800, a
		// random value of 0.5 gives -20 + floor(420) = 400.
		actor.worldX = -actor.width/2 + floor(Random.nextFloat() * (range + actor.width)).toFloat()
		actor.worldY = 5f * scale
		if (Math.random() < 0.5){
			actor.vx = -actor.vx
			actor.flipX = true
		}
		part.createCar()
		return part
	}

	private fun randomSpeed(): Float {
		// The speed falls in [20, 70) before callers multiply it by vectorScale.
		return (20 + 50 * Math.random()).toFloat()
	}

	private fun resetTimer() {
		// The delay is between 10000 and 20000 ms.
		val ms = RandomUtils.randomFloat(10 * 1000f, 20 * 1000f)
		timer.setDelay(ms.toLong())
		timer.reset()
		timer.start()
	}

	fun removeCar(part: RunawayCarPart) {
		part.dispose()
	}

	private val tickListener = EventListener<Event> {
		// A tick that arrives while the part is detached throws instead of adding a car.
		if (!isAttached) throw IllegalStateException("CarsPart is not attached")

		addCar()
		resetTimer()
	}

	companion object {

	}
}
