package train

import kotlin.random.Random
import math.MathUtils
import rs.lib.mp.pixi.DisplayObject
import sound.SoundManager
import sound.SoundPlayer
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * base class for a locomotive object
 */
abstract class LocomotiveBase(train: Train, landscapeView: LandscapeView, dob: DisplayObject) : TrainCar(train, landscapeView, dob) {
	/**
	 * NaN means no horn target is pending.
	 */
	private var hornX = Float.NaN
	protected abstract val engineSoundName: String
	protected abstract val hornSoundName: String
	protected abstract val hornDelay: Float
	protected abstract val engineVolume: Float

	/**
	 * Created on first use, so a locomotive that never plays still allocates a player when
	 * disposed.
	 */
	private val soundPlayerLazy = lazy {
		SoundPlayer(landscapeView.context.getSoundManager(), engineSoundName).also {
			it.setVolume(engineVolume)
		}
	}

	private val soundPlayer: SoundPlayer
		get() = soundPlayerLazy.value

	/**
	 * Maps vx from 0..vectorScale×0.2 onto 0..1 for engine loudness.
	 */
	private val speedRatio: Float
		get() {
			var speedFactor = landscapeView.vectorScale * 0.2f
			var result = MathUtils.interpolate(train.vx, 0f, speedFactor, 0f, 1f)
			return result
		}

	/**
	 * Pan: screenX 0 gives -1, mid-screen gives 0, screenWidth gives 1, clamped. Volume ramps up
	 * over one train span before the view's left edge and down over one span past its right edge.
	 */
	private fun updatePositionAndPan(): Float {
		// pan follows the train on screen, the volume fades out beyond the screen edges
		val d = 2
		val screenX = landscapeView.toViewX(train.screenX)
		soundPlayer.setPan(MathUtils.min(1.0f, MathUtils.max(-1.0f, screenX/landscapeView.screenWidth*d - 1)))
		var engineVolume = engineVolume*speedRatio
		var x = train.x
		val left = landscapeView.toContentX(0f)
		var volume = MathUtils.interpolate(x, left - train.getSpan().toFloat(), left, 0f, engineVolume)
		val screenWidth = landscapeView.toContentX(landscapeView.screenWidth)
		volume = MathUtils.interpolate(x, screenWidth.toFloat(), screenWidth + train.getSpan().toFloat(), volume, 0f)
		soundPlayer.setVolume(volume)
		return x
	}

	override fun doDispose() {
		super.doDispose()
		soundPlayer.release()
	}

	/**
	 * One time in five the horn is set to sound once the train crosses mid-screen.
	 */
	override fun randomizeTarget() {
		super.randomizeTarget()
		if (Random.nextFloat() < 0.2f) {
			hornX = landscapeView.toContentX(landscapeView.screenWidth / 2f)
		}
	}

	override fun setPlay(value: Boolean) {
			// Position and pan are refreshed before unpausing, so playback does not start with
			// stale pan or volume.
			super.setPlay(value)
			if (value) updatePositionAndPan()
			soundPlayer.setPaused(!value)
			if (value) soundPlayer.play()
		}

	override fun tick(deltaTime: Long) {
		updatePositionAndPan()
		val x = train.x
		if (!java.lang.Float.isNaN(hornX)) {
			// Fires once the train has passed hornX in its direction of travel; resetting to NaN
			// keeps it from firing again.
			if ((x - hornX)*train.directionSign > 0) {
				hornX = Float.NaN
				playSound()
			}
		}
		super.tick(deltaTime)
	}

	private fun playSound() {
		train.playSound(hornSoundName, hornDelay)
	}

	override fun playReaction() {
		playSound()
	}
}
