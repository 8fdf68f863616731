/*
 * A car creature built from the "RunawayCar" art, with a beacon light on top, added to its
 * parent's container. createCar drives it with an ActorMoveScript, and a stage ticker handler
 * passes each frame's delta to the script and the light. When the script finishes without being
 * cancelled, the car asks its CarsPart parent to remove it. The light is recolored on attach and
 * on light or full context changes. If the car art is missing, doAttachDob returns early and
 * leaves dob null and actor and beaconLight unset, which the guards below and CarsPart check.
 */
package runway

import script.ScriptBase
import beacon.BeaconLight
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorMoveScript
import rs.lib.mp.pixi.Sprite
import color.ColorUtils
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform as ColorTransforms
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.Creature

class RunawayCarPart : Creature() {
	lateinit var actor: Actor
		private set
	private var movement: ScriptBase? = null
	private lateinit var beaconLight: BeaconLight

	private val tickHandler = EventListener<Event> {
		val t = context.stage.ticker.deltaMs
		movement?.tick(t)
		beaconLight.tick(t)
	}

	private val actorCallbackListener = object : ScriptBase.ActorCallbackListener {
		override fun onFinish(script: ScriptBase) {
			// Cancelled scripts, whether from doDetach or a repeat createCar, do not trigger
			// removal.
			if (movement?.isCancelled == true) return

			(parent as CarsPart).removeCar(this@RunawayCarPart)
		}
	}

	override fun doAttachDob() {
		val carDob = buildDobForKeyOrNull("RunawayCar") ?: return
		val actor = Actor(carDob).also { this.actor = it }
		this.dob = actor
		createdDob = actor
		// checkNotNull throws IllegalStateException if the part has no parent.
		checkNotNull(parent).container.addChild(actor)

        val lampDob: Sprite = buildDobForKey("BeaconLight_Lamp") as Sprite
        val rayDob: Sprite = buildDobForKey("BeaconLight_Ray") as Sprite
		rayDob.setBlendMode(2)
        beaconLight = BeaconLight(lampDob, rayDob)
		actor.addChild(beaconLight)
		beaconLight.name = "beaconLight_mc"
		beaconLight.setVectorScale(vectorScale)
		beaconLight.setRange(106.66667f)
		beaconLight.setRayWidth(10f)
		beaconLight.y = -14f * vectorScale
		beaconLight.scaleX = 0.93333334f
		beaconLight.scaleY = 0.93333334f
		updateLight()

		// The handler is registered only after beaconLight exists, because each tick uses it; the
		// early return above skips registration.
		context.stage.ticker.onTick.add(tickHandler)
	}

	override fun doDetach() {
		context.stage.ticker.onTick.remove(tickHandler)
		movement?.cancel()
		// A part whose car art is missing built no light.
		if (::beaconLight.isInitialized) beaconLight.dispose()
	}

	override fun doLandscapeContextChange(delta: ContextDelta) {
		// The actor check skips parts that never found their car art.
		if (::actor.isInitialized && (delta.all || delta.light)) {
			updateLight()
		}
	}

	private fun updateLight() {
		// The car is tinted by distance, then the beacon's base color is combined with the
		// landscape light transform.
		setDistanceColorTransform(actor.content, 200f)
		val colors = beaconLight.colorTransform
		ColorUtils.setColor(colors, 0xffb834)
		val delta = ColorUtils.create()
		ColorTransforms.updateColorTransform(context, delta, 100f, "light")
		ColorUtils.concat(colors, delta)
		beaconLight.updateColor()
	}

	fun createCar() {
		// The previous script is cancelled so that its finish cannot remove this car.
		movement?.cancel()
		val script = ActorMoveScript(actor)
		script.minX = 0f
		script.maxX = view.getWidth()
		movement = script
		// The new script takes the part's current play state.
		script.setPlay(isPlay)

		script.onFinishCallback = actorCallbackListener
		script.start()
	}

	override fun doPlay(play: Boolean) {
		movement?.setPlay(play)
	}

	companion object {

	}
}
