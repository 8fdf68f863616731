/*
 * Moves a plane actor through three phases held in the phase string: flyIn, landing and taxi.
 * doStart computes brakeDistance as the distance covered in 4 seconds at the current vx, moves the
 * actor back by that amount and creates a looping landing sound at zero volume. Each doTick moves
 * x by vx times dt, runs the current phase's step, sets the rotation from rollAngle and updates
 * the sound's pan and volume. The taxi phase calls finish once the actor passes the far bound.
 * doPlay resets lastTickTime on resume, so the time spent paused is not counted as elapsed time.
 */
package runway

import sound.Sound
import sound.SoundManager
import math.MathUtils
import rs.lib.mp.event.Event
import core.Platform
import timing.Timing
import kotlin.math.PI
import kotlin.math.abs

class LandingPlaneCar(plane: PlanePart) : PlaneScript(plane) {

	var groundY = 0f

	var minX = 0f
	var maxX = 100f
	private var taxiStartX = Float.NaN
	private var landingSound: Sound? = null
	private var brakeDistance = 0f
	private var viewWidth = plane.view.getWidth()
	private var phase = "flyIn"

	private fun playTireScreech() {
		val sound = plane.soundManager
		val p = 0.05f
		val pan = 0f
		val repeat = 0
		sound?.play("yolib/tire_screech_1", p * SoundManager.generalVolume(), pan, repeat)
	}

	override fun doDispose() {
		landingSound?.dispose()
		landingSound = null
	}

	override fun doTick(e: Event) {
		var volumeMultiplier = 1f
		val vectorScale = plane.vectorScale
        val actor = getActor()
        val t = Platform.timeMillis()
        // Elapsed milliseconds are divided by Timing.scale, so that factor speeds up or slows down
        // the motion.
        val dt = (t - lastTickTime) / Timing.scale

		lastTickTime = t

		val dxFull = actor.vx * dt / 1000

		actor.worldX += dxFull
		var rollAngle = 0f
		if ("flyIn" == phase) {
			// In flyIn the distance is measured to the near bound: minX when moving right, maxX
			// when moving left. The volume rises as the plane approaches; with brakeDistance 400
			// and 100 remaining, the multiplier is 0.75.
			val remainingDistance = if (actor.vx > 0) minX - actor.worldX else actor.worldX - maxX
			if (remainingDistance < brakeDistance) {
				volumeMultiplier = 1 - remainingDistance / brakeDistance
			}

			if (remainingDistance < 0) {
				phase = "landing"

			}
		} else if ("landing" == phase) {
			rollAngle = 2f
			val dyFull = actor.vy * dt / 1000
			actor.worldY += dyFull
			// A height of 0 above the ground gives a roll of 2 and a height of 400·vectorScale
			// gives 10.
			rollAngle = MathUtils.map(groundY - actor.worldY, 0f, 400f * vectorScale, 2f, 10f)
			// Any vertical speed below 20·vectorScale, including climbing, gives no roll.
			if (actor.vy < 20 * vectorScale) {
				rollAngle = 0f
			}

			// Touchdown happens only while descending and at or below groundY; the y is clamped to
			// the ground and the screech plays once.
			if (actor.vy > 0 && actor.worldY >= groundY) {
				actor.worldY = groundY
				phase = "taxi"
				playTireScreech()
			}
		} else if ("taxi" == phase) {
			// In taxi the distance is measured to the far bound, and the volume fades over the
			// last 200·vectorScale; with vectorScale 1 and 50 remaining, the multiplier is 0.25.
			val remainingDistance = if (actor.vx > 0) maxX - actor.worldX else actor.worldX - minX
			val volumeFadeOut = 200 * vectorScale
			if (remainingDistance < volumeFadeOut) {
				volumeMultiplier = remainingDistance / volumeFadeOut
			}

			if (remainingDistance < 0) {
				finish()
				return
			}

			// The first taxi tick records the start x. After that the roll eases from 2 to 0 over
			// 200·vectorScale of travel.
			if (taxiStartX.isNaN()) {
				taxiStartX = actor.worldX
				rollAngle = 2f
			} else {
				rollAngle =
					MathUtils.map(abs(actor.worldX - taxiStartX), 0f, 200f * vectorScale, 2f, 0f)
			}

			// Each tick multiplies the speed by 0.991 until it drops to 150·vectorScale or less.
			if (abs(actor.vx) > 150 * vectorScale) {
				actor.vx *= 0.991f
			}
		}

		// The roll is given in degrees and converted to radians here. Its sign is the opposite of
		// the direction of travel.
		actor.rotation = ((if (dxFull > 0f) -rollAngle else rollAngle) * PI / 180).toFloat()
		landingSound?.let {
			// A screenX from 0 to viewWidth maps to a pan from -1 to 1. viewWidth is read once, at
			// construction.
			val pan = 2f * actor.screenX / viewWidth - 1
			val p = volumeMultiplier * (SoundManager.generalVolume() * 0.03).toFloat()
			it.setPan(pan)
			it.setVolume(p)
		}
	}

	override fun doStart() {
		lastTickTime = Platform.timeMillis()
		// For example, a vx of 100 gives a brakeDistance of 400.
		brakeDistance = abs(getActor().vx) * 4000f / 1000

		getActor().run {
			worldX += if (vx > 0) -brakeDistance else brakeDistance
		}

		landingSound = Sound.create(plane.soundManager,"yolib/landing_full").also {
			it.setVolume(0.0f)
			// The sound starts playing only if the script is already playing.
			it.setPlay(isPlaying())
			it.setLoop(true)
		}

	}

	override fun doPlay(active: Boolean) {
		super.doPlay(active)
        if(active){
            lastTickTime = Platform.timeMillis()
        }
		landingSound?.setPlay(active)
	}
}
