/*
 * Runs a loop of background figures in a scene. A timer waits a random interval, then spawns one
 * walker, person or cat shadow, and when that sprite finishes the timer starts again. Each sprite
 * kind is created once and reused, with the component itself as the parent of its display object.
 * activeSprite holds the running script, so play changes, sound requests and disposal act on it.
 * The listeners skip cancelled scripts, so cancelling in disposeSprites ends the loop.
 */
package app.people

import util.RandomTimer
import kotlin.random.Random
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.PixiPoint
import scene.SceneComponent
import scene.SceneWindow
import script.ScriptBase
import script.Script.ScriptEvent
import script.TimerScript
import sound.SoundSettings
import util.RandomUtils.randomFloat as randomBetween
import util.RandomUtils.randomInRange

class PeopleComponent(window: SceneWindow) : SceneComponent(window) {
	/**
	 * Holds either spriteTimer or one of the three sprites, and is null before the first start and
	 * after disposeSprites.
	 */
	private var activeSprite: ScriptBase? = null
	private var spriteTimer: TimerScript? = null
	private var walker: WalkingSprite? = null
	private var personSprite: HumanSprite? = null
	private var catSprite: CatSprite? = null

	/**
	 * Fires when the sprite timer ends and spawns the next sprite.
	 */
	private val scriptListener: EventListener<ScriptEvent>
	/**
	 * Added to each sprite's finish signal, and starts the next waiting interval.
	 */
	private val spriteListener: EventListener<ScriptEvent>
	private val spawnWalker: Runnable
	private val spawnHuman: Runnable
	private val spawnCat: Runnable

	init {
		window.addComponent(this)
		isActive = false

		scriptListener = object : EventListener<ScriptEvent> {
			override fun onEvent(value: ScriptEvent?) {
				val event = value as ScriptEvent
				if (event.script.isCancelled) return
				spawnRandomSprite()
			}
		}

		spriteListener = object : EventListener<ScriptEvent> {
			override fun onEvent(value: ScriptEvent?) {
				val event = value as ScriptEvent
				if (event.script.isCancelled) return
				startSpriteTimer()
			}
		}

		spawnWalker = object : Runnable {
			override fun run() {
				val landscapeView = getSceneWindow().getLandscape()
				val vectorScale = landscapeView.view.vectorScale
				// Figures scale inversely with distance; for example, distance 450 gives scale
				// 0.5.
				val scale = 225f/landscapeView.distance

				var walker = walker
				if (walker == null) {
					val ticker = landscapeView.getTicker()
					walker = WalkingSprite(this@PeopleComponent)
					this@PeopleComponent.walker = walker
					walker.setTicker(ticker)
					walker.onFinishSignal.add(spriteListener)
				}
				walker.setPlay(isPlay)
				// y is added to height. When height is below the ground depth, for example ground
				// 24 and height 20, y grows by 4.
				var y = 2 * scale * vectorScale
				val ground = 24 * scale * vectorScale
				if (height < ground) {
					y += ground - height
				}
				// nextFloat is below 1, so the index falls within 0..size-1.
				var name = profileNames[(profileNames.size * Random.nextFloat()).toInt()]
				var flipped = false
				// On the notable date a skeleton replaces the profile, lifted by up to 10 scaled
				// units and flipped half the time.
				if (landscapeView.view.context.getDay().isNotableDate(1)) {
					name = skeletonNames[(skeletonNames.size * Random.nextFloat()).toInt()]
					y -= 10 * scale * Random.nextFloat() * vectorScale
					flipped = Random.nextFloat() < 0.5
				}
				val mc = landscapeView.view.buildDobForKey(name)
				mc.name = name
				mc.scaleX = scale
				mc.scaleY = scale
				if (flipped) mc.scaleX = -mc.scaleX
				mc.y = height + y
				walker.mc = mc
				// Speed is 25 per second times vectorScale, or 50 with a 5% chance. A negative
				// sign set below makes WalkingSprite start at its right edge and move left.
				walker.speed = randomBetween(25f, 25f) * vectorScale
				if (Random.nextFloat() < 0.05) {
					walker.speed = randomBetween(50f, 50f) * vectorScale
				}
				walker.startX = 0f
				walker.centerX = width

				// walk from right to left
				if (Random.nextFloat() > 0.5) {
					mc.scaleX = -mc.scaleX
					walker.speed = -walker.speed
				}
				// Applied after the direction choice, so scale changes only the magnitude of the
				// speed.
				walker.speed *= scale

				activeSprite = walker
				walker.start()
			}
		}

		spawnHuman = object : Runnable {
			override fun run() {
				val landscapeView = getSceneWindow().getLandscape()
				val vectorScale = landscapeView.view.vectorScale
				val distance = landscapeView.distance
				val scale = 225f/distance

				val ticker = getSceneWindow().model.getActiveLandscape().getTicker()
				var personSprite = personSprite
				if (personSprite == null) {
					personSprite = HumanSprite(this@PeopleComponent)
					this@PeopleComponent.personSprite = personSprite
					personSprite.setTicker(ticker)
					personSprite.onFinishSignal.add(spriteListener)
				}
				personSprite.setPlay(isPlay)
				val name = frontNames[(frontNames.size * Random.nextFloat()).toInt()]
				// Gender comes from the front name even when a skeleton replaces the drawn figure.
				personSprite.gender = if (name.indexOf("Woman") == 0) 2 else 1
				var y = scale * vectorScale
				val ground = 24 * scale * vectorScale
				if (height < ground) {
					y += ground - height
				}
				val context = getSceneWindow().model.getActiveLandscape().context
				var flipped = false
				val name1 = if (context.getDay().isNotableDate(1)) {
					val skeletonName = skeletonNames[(skeletonNames.size * Random.nextFloat()).toInt()]
					flipped = Random.nextFloat() < 0.5
					skeletonName
				} else name
				val mc = landscapeView.buildDobForKey(name1)


				personSprite.flipped = flipped
				personSprite.baseScale = scale
				personSprite.mc = mc
				personSprite.spawnX = 0f
				personSprite.targetX = width


				// The ground y is stored in duration and reused as baseY.
				personSprite.duration = height + y
				personSprite.baseY = personSprite.duration
				activeSprite = personSprite
				personSprite.start()
			}
		}

		spawnCat = object : Runnable {
			override fun run() {
				val context = getSceneWindow().getLandscape()
				val ticker = getSceneWindow().model.getActiveLandscape().getTicker()
				val distance = context.distance
				val scale = 225f/distance

				var catSprite = catSprite
				if (catSprite == null) {
					catSprite = CatSprite(this@PeopleComponent)
					catSprite.setTicker(ticker)
					catSprite.onFinishSignal.add(spriteListener)
					this@PeopleComponent.catSprite = catSprite
				}
				catSprite.setPlay(isPlay)

				val mc = getSceneWindow().getLandscape().buildDobForKey("CatShadow")
				mc.scaleX = scale
				mc.scaleY = scale
				if (Random.nextFloat() > 0.5) mc.scaleX = -mc.scaleX

				catSprite.mc = mc
				catSprite.startX = 0f
				catSprite.endX = width
				// the shadow rises from below the bottom edge
				catSprite.baseY = height + DisplayUtil.getHeight(mc)
				catSprite.targetY = height
				activeSprite = catSprite
				catSprite.start()

			}
		}
	}

	private fun startSpriteTimer() {
		val view1 = getSceneWindow().getLandscape().context
		var spriteTimer = spriteTimer
		if (spriteTimer == null) {
			val ticker = getSceneWindow().model.getActiveLandscape().getTicker()
			spriteTimer = TimerScript(1000)
			spriteTimer.setTicker(ticker)
			spriteTimer.onFinishSignal.add(scriptListener)
			this.spriteTimer = spriteTimer
		}
		spriteTimer.setPlay(isPlay)
		// On the notable date the holiday range replaces the normal interval.
		var interval = randomInRange(spriteIntervalRange).toLong()
		if (view1.getDay().isNotableDate(1)) {
			interval = randomInRange(holidaySpriteIntervalRange).toLong()
		}
		spriteTimer.setDelay(interval)
		// Stored before start, so play changes and disposal during the wait reach the timer.
		activeSprite = spriteTimer
		spriteTimer.start()
	}

	private fun spawnRandomSprite() {
		// 70% walker, 20% human, 10% cat
		val n = Random.nextFloat()
		val spawn = if (n < 0.7) spawnWalker else if (n < 0.9) spawnHuman else spawnCat
		spawn.run()
	}

	private val tmpPoint = PixiPoint()
	private fun playSpriteSound(forceNoSound: Boolean) {
		// Sound plays only while a person or cat is active; the walker and the timer yield no
		// sound name.
		val sprite = activeSprite ?: return
		val view = getSceneWindow().model.getActiveLandscape().view
		val soundManager = view.context.getSoundManager() ?: return
		val sn = if (!forceNoSound) {
			if (sprite === personSprite) (sprite as HumanSprite).soundName
			else if (sprite === catSprite) (sprite as CatSprite).soundName
			else null
		} else null
		if (sn == null) return

		tmpPoint.x = 0f
		val sp = localToGlobal(tmpPoint)
		// stereo pan from -1 (left) to 1 (right)
		val pan = view.requireDob().globalToLocal(sp).x / view.getPixelWidth() * 2 - 1

		// Five percent of the global sound volume.
		val vol = SoundSettings.getVolume() * 0.05f
		soundManager.playSound("yolib/$sn", vol, pan, 0)
	}

	override fun handleSoundRequest(force: Boolean): Boolean {
		playSpriteSound(force)
		return false
	}

	override fun onPlayStateChanged(play: Boolean) {
		// The first play with nothing active starts the timer, which begins the spawn loop.
		if (play && activeSprite == null) startSpriteTimer()
		activeSprite?.setPlay(play)
	}

	override fun onReset() {
	}

	override fun disposeSprites() {
		// Only the timer's listener is detached. The sprite listeners stay on the reusable sprites
		// and return early for cancelled scripts.
		spriteTimer?.let {
			it.onFinishSignal.remove(scriptListener)
			spriteTimer = null
		}
		val sprite = activeSprite
		if (sprite != null) {
			// Both listeners return early for cancelled scripts, so cancelling here does not
			// restart the loop.
			if (sprite.isRunning) sprite.cancel()
			activeSprite = null
		}
	}

	companion object {
		/**
		 * Ranges for the wait between sprites, passed to randomInRange; the holiday range applies
		 * on notable date 1.
		 */
		private val spriteIntervalRange = RandomTimer(500f, 120000f)
		private val holidaySpriteIntervalRange = RandomTimer(500f, 0f)
		private val profileNames = arrayOf(
			"ManThinProfile",
			"ManThickProfile",
			"WomanOnionProfile",
			"WomanShortHairProfile")
		private val frontNames = arrayOf("ManThinFront",
			"ManThickFront",
			"WomanOnionFront",
			"WomanShortHairFront")
		private val skeletonNames = arrayOf("Skeleton")
	}
}
