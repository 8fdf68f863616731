/*
 * Shows a ghost that fades in, floats, jumps when tapped and fades out again, tied to a landscape
 * view. start records baseY, arms the lifetime timer and picks a target alpha. tick then fades
 * alpha toward that target, counts the timer down, applies jump gravity and wobble to worldY, and
 * calls vanish once the ghost has faded to zero or its time runs out. Light changes from the
 * landscape context re-run applyColors, which also resets the target alpha, so the ghost brightens
 * or dims as day turns to night. vanish sets phase 2, after which tick does nothing, and fires
 * onFinished.
 */
package halloween

import color.ColorTransformUtil
import ui.TouchController as TapHandler
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import math.MathUtils as MathUtil
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import sound.SoundSettings
import util.RandomUtils
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.PI

class GhostActor(landscapeView: LandscapeView, container: DisplayObject, name: String) : LandscapeActor(landscapeView, container) {
    private val body = getContainer().getChildByNameOrNull("body") as DisplayObject
    private val face = getContainer().getChildByNameOrNull("face") as DisplayObject
    var faceLit = false
    private var active = false
    private var wobble = 0f
    /**
     * Alpha change per unit of tick delta, so a full fade from 0 to 1 takes 5000 units.
     */
    private val fadeStep = 0.00020000001f
    private var offsetY = 0f
    /**
     * Depth at which a tap sound plays at the full settings-derived volume. playSound throws while
     * this is NaN, so it must be set before the ghost can be tapped.
     */
    var identityVolumeZ = Float.NaN
    private var sounds = arrayOf("man_laugh-01", "woman_laugh-01", "dog-08", "horse_neigh-01", "sheep1")
    val onFinished = EventDispatcher<ActorEvent>()

    /**
     * Starting value of the countdown in start(), in the units of tick's delta; each jump adds
     * 5000 more.
     */
    var lifetime = 5000f

    var bodyLit = true

    /** Disposes itself once it has vanished. */
    var autodispose = false
    /** A static ghost keeps its height; one that is not wobbles. */
    var isStatic = true
    /** A fading ghost fades in and out; one that is not keeps its start alpha and vanishes at the end of its lifetime. */
    var isFading = true

    /**
     * -1 means not started or expired. A tick before start() finds the timer below zero with alpha
     * 0 and vanishes the ghost at once, so start() must come first.
     */
    private var timer = -1f
    private var bodyAlpha = 1f
    private var targetAlpha = 1f
    /**
     * 0 before start, 1 while running, 2 once vanished.
     */
    private var phase = 0

    private val wobbleStep = 0.01f
    var baseY = 0f
    private val colorTransform = ColorTransformUtil.create()
    private val lightColorTransform = ColorTransformUtil.create()
    private val touchHandler = TapHandler()

    private val contextListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            var delta = (e as DeltaEvent).delta as LandscapeContextDelta
            if (delta.all || delta.light) {
                applyColors()
            }
        }
    }

    private val clickListener = object : TapHandler.Callback {
        override fun onTouch(event: InteractionEvent) {
            jump()
            playSound()
        }
    }

    init {
        this.name = name
        isInteractive = true
        body.alpha = 0.6f
        landscapeView.context.onChange.add(contextListener)
        applyColors()
        alpha = 0f
        touchHandler.attach(this, clickListener)
    }

    /**
     * Snaps worldY back to baseY so no wobble or jump offset is left behind, then notifies
     * listeners. It disposes the ghost only when autodispose is set.
     */
    private fun vanish() {
        worldY = baseY
        phase = 2
        onFinished.dispatch(ActorEvent("ghost", this))
        if (autodispose && !isDisposed) dispose()
    }

    private fun playSound() {
        val context = landscapeView.context
        val soundManager = context.getSoundManager() ?: return
        val sound = RandomUtils.pick(sounds)
        val pan = landscapeView.toViewX(screenX.toFloat()) / landscapeView.getViewportWidth() * 2 - 1
        // For example, identityVolumeZ 100 and worldZ 200 give a factor of 0.25 on one tenth of
        // the settings volume. Pan maps the ghost's view x across the viewport to the range -1..1.
        if (identityVolumeZ.isNaN()) throw Error("identityVolumeZ is not defined")
        // volume falls off with the square of the depth relative to identityVolumeZ
        val volume = identityVolumeZ * identityVolumeZ / (worldZ * worldZ) * (SoundSettings.getVolume() * 0.1f)
        soundManager.playSound("yolib/" + sound, volume, pan)
    }

    private fun updateTargetAlpha() {
        val context = landscapeView.context
        val dark = context.light.isDark()
        val alphaOff = 0.7f
        // Full opacity in the dark and 0.7 otherwise. An inactive ghost targets 0, which makes
        // tick fade it out.
        targetAlpha = if (dark) 1f else alphaOff
        if (!active) targetAlpha = 0f
    }

    private fun applyColors() {
        val distance = distance
        var d = distance
        // With no distance set, depth is derived from worldZ over the camera focal length.
        if (distance.isNaN()) {
            d = worldZ / landscapeView.getCamera().focalLength
        }

        val context = landscapeView.context

        context.computeColorTransform(colorTransform, d)
        context.computeColorTransform(lightColorTransform, d, "light")

        // When bodyLit or faceLit is set, that part gets the ambient transform; otherwise it gets
        // the "light" transform.
        body.setColorTransform(if (bodyLit) colorTransform else lightColorTransform)
        body.alpha = bodyAlpha
        face.setColorTransform(if (faceLit) colorTransform else lightColorTransform)
        face.alpha = 1f
        updateTargetAlpha()
    }

    override fun doDispose() {
        landscapeView.context.onChange.remove(contextListener)
        touchHandler.dispose()
        super.doDispose()
    }

    fun setStartAlpha(k: Float) {
        alpha = k
    }

    fun setBodyAlpha(k: Float) {
        bodyAlpha = k
        body.alpha = bodyAlpha
    }

    fun jump() {
        // The negative vertical speed starts the jump, and tick pulls it back with gravity. Adding
        // 5000 to the timer extends the remaining life.
        vy = (zScale * -0.15 * landscapeView.getVectorScale()).toFloat()
        timer += 5000f
    }

    fun start() {
        active = true
        phase = 1
        timer = lifetime
        baseY = worldY
        offsetY = 0f
        vy = 0f
        applyColors()
    }

    override fun tick(delta: Long) {
        super.tick(delta)
        // phase 2 means the ghost has already vanished
        if (phase == 2) return
        val a = alpha
        val t = targetAlpha
        // fade towards the target alpha
        if (a != t && isFading) {
            // For example, a delta of 16 gives a step of 0.0032, signed toward the target.
            val dalpha = (delta * fadeStep).let { if (t < alpha) -it else it }
            alpha += dalpha
            // Snaps alpha to the target once the step overshoots it, in either direction.
            if ((dalpha > 0) == (alpha > targetAlpha)) {
                alpha = t
                if (targetAlpha == 0f && !active) {
                    vanish()
                }
            }
        }

        // The fade above can call vanish and set phase 2, so the check runs a second time
        // before any motion is applied.
        if (phase == 2) return

        val dt = delta.toFloat()

        timer -= dt
        // When fading is on and alpha is above zero, expiry only sets the target to 0. The fade
        // branch then vanishes the ghost when alpha reaches it.
        if (timer < 0f) {
            timer = -1f
            active = false
            if (alpha == 0f || !isFading) {
                vanish()
                return
            }
            updateTargetAlpha()
        }

        val vectorScale = landscapeView.getVectorScale().toFloat()

        // handle gravity
        if (vy != 0f) {
            val ay = zScale * 0.00002f * vectorScale
            vy += ay * dt
            val dy = vy * dt
            // offsetY never goes above zero. When it returns to zero the jump ends and vy is
            // cleared.
            offsetY = MathUtil.min(0f, offsetY + dy)
            if (offsetY == 0f) {
                vy = 0f
            }
        }

        // Wobble advances by 0.01 per tick whatever the delta, so one sine cycle spans 100 ticks.
        // While the ghost is static, wobble stays where it is, which is 0 unless it wobbled
        // earlier.
        if (!isStatic) wobble = (wobble + wobbleStep) % 1f
        val wobbleY = wobble.toDouble() * (PI * 2)
        worldY = (baseY - (offsetY + Math.sin(wobbleY) * 10 * zScale * vectorScale)).toFloat()
    }

    companion object
}
