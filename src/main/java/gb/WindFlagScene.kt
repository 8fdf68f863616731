/*
 * Draws a flag on a body, and the flag turns between two angles when tapped. A tap plays a panned
 * switch sound, flips the target angle between 0 and -PI/2 and adds the tick listener. That
 * listener moves the flag at a fixed rate and removes itself once it reaches the target, and the
 * rotating field mirrors whether the listener is registered. Colors follow the landscape context
 * and are recomputed on attach and on light changes.
 */
package gb

import color.ColorTransformUtil as ColorTransformUtils
import sound.SoundSettings
import ui.TouchController
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView

class WindFlagScene(name: String, z: Float) : LandscapePart(name) {
    private lateinit var body: DisplayObject
    private var snow: DisplayObject? = null
    private lateinit var flag: DisplayObject
    private var flipped = false
    private var targetRotation = 0f
    private var rotating = false
    private val colorTransform: FloatArray = ColorTransformUtils.createColorTransform()
    /**
     * Measured in radians per millisecond, so a quarter turn from -PI/2 to 0 takes 500 ms.
     */
    private val rotationSpeed = Math.PI.toFloat() / 1000f
    private val pivot = PixiPoint()
    private val touchController = TouchController()
    private val touchListener = object : TouchController.Callback {
        override fun onTouch(event: InteractionEvent) {
            playLightSwitchSound()
            flipped = !flipped
            // A touch during a turn only changes the target, and the running listener reverses
            // direction on its next tick.
            targetRotation = if (flipped) 0f else (-Math.PI / 2).toFloat()
            updateTickListener()
        }
    }

    // Turns the flag toward targetRotation and stops once it gets there.
    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val frameDeltaMs = getContext().engine.ticker.deltaMs
            var d = rotationSpeed * frameDeltaMs
            if (targetRotation < flag.getRotation()) d = -d
            val plus = d > 0
            // plus == atLeastTarget means this step would reach or pass the target: moving up, the
            // new angle exceeds it, and moving down, it is at or below it. In that case the flag
            // snaps to the target; for example, at -0.03 with a target of 0 and a step of 0.05.
            val atLeastTarget = flag.getRotation() + d > targetRotation
            if (plus == atLeastTarget) {
                flag.setRotation(targetRotation)
                getContext().engine.ticker.onTick.remove(this)
                rotating = false
                return
            }
            flag.setRotation(flag.getRotation() + d)
        }
    }

    init {
        setDistance(z)
    }

    private fun playLightSwitchSound() {
        val view: LandscapeView = getView()
        // With no sound manager the tap stays silent.
        val soundManager = view.context.getSoundManager() ?: return
        pivot.x = 0.0f
        val localPoint = getContainer().localToGlobal(pivot)
        val dob = checkNotNull(view.dob)
        val p: PixiPoint = dob.globalToLocal(localPoint)
        // Maps the container's x across the view to a pan from -1 to 1, so at a quarter of the
        // view width the pan is -0.5.
        val pan = p.x / view.getViewWidth() * 2 - 1
        val volume = SoundSettings.getVolume() * 0.05f
        soundManager.playSound("yolib/light_switch_1", volume, pan, 0)
    }

    private fun updateColorTransform() {
        getContext().computeColorTransform(colorTransform, getDistance())
        body.setColorTransform(colorTransform)
        flag.setColorTransform(colorTransform)
        snow?.let {
            getContext().computeColorTransform(colorTransform, getDistance(), "snow")
            it.setColorTransform(colorTransform)
        }
    }

    private fun updateTickListener() {
        val needRotate = flag.getRotation() != targetRotation
        if (rotating == needRotate) return
        rotating = needRotate
        if (!rotating) {
            getContext().engine.ticker.onTick.remove(tickListener)
            return
        }
        getContext().engine.ticker.onTick.add(tickListener)
    }

    override fun doAttach() {
        body = getContainer().getChildByName("body")
        // Snow is optional, and updateColorTransform skips it when it is absent.
        snow = getContainer().getChildByNameOrNull("snow")
        flag = getContainer().getChildByName("flag")
        flag.setRotation((-Math.PI / 2).toFloat())
        updateColorTransform()
        getContainer().setInteractive(true)
        touchController.attach(getContainer(), touchListener)
    }

    override fun doDetach() {
        if (rotating) getContext().engine.ticker.onTick.remove(tickListener)
        rotating = false
        touchController.dispose()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all) updateColorTransform()
        else if (delta.light) updateColorTransform()
    }
}
