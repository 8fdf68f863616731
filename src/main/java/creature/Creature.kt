/*
 * Puts a creature on a landscape as an actor whose drawing is a CreatureBody built inside its own
 * container. Walking speed, depth speed and animation pace all come from baseScale, depthScale,
 * the actor's scale and its direction; setScale and setBaseScale recompute them, and setDirection
 * recomputes the depth speed. attachBody must run before anything that reads the body, because the
 * body is a lateinit field. Adding the creature to the view subscribes it to the landscape
 * context's changes, and removing it unsubscribes it. Body changes call onTick, and a press starts
 * a CreatureDragBehavior.
 */
package creature

import kotlin.math.abs
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Rectangle
import util.DebugFlags
import core.Logger
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.context.LandscapeColorTransform
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.weather.MomentWeather

/**
 * Base class for creatures placed on a landscape.
 */
open class Creature(creatureContext: CreatureContext) : LandscapeActor(
    creatureContext.getLandscape() ?: throw IllegalStateException("Required value was null."),
    Container()
) {
    /**
     * When false, CreatureDragBehavior cancels itself as it starts, so the creature cannot be
     * lifted.
     */
    private var autoRotate = true

    @JvmField
    var enabled = false

    /**
     * Reading it before attachBody throws, since the backing field is lateinit.
     */
    open val body: CreatureBody get() = requireBody()
    private lateinit var _body: CreatureBody
    /**
     * Starts as the actor's own weather; init replaces it with the context's weather when that is
     * non-null.
     */
    override var weather: MomentWeather = super.weather
    private var dragging = false
    /**
     * Shared factor of vx, vz and the animation pace; change it through setBaseScale so the body's
     * pace follows.
     */
    private var baseScale = 1f
    var pendingX = Float.NaN

    /**
     * NaN means no target; WalkBehavior steps baseScale towards it and resets it to NaN once
     * reached.
     */
    @JvmField
    var targetBaseScale = Float.NaN

    /**
     * Rate at which the base scale approaches [targetBaseScale].
     */
    @JvmField
    var walkSpeed = Float.NaN

    /**
     * Assigning it directly does not recompute vz or the animation pace; that happens on the next
     * setScale, setBaseScale or setDirection.
     */
    @JvmField
    var depthScale: Float = 1f

    @JvmField
    var depthFactor = 1f

    /**
     * Multiplies the speed at which SwayBehavior brings the creature back down.
     */
    @JvmField
    var speedFactor = 1f

    /**
     * Writing scale goes through setScale, so a new value also recomputes both speeds and the
     * animation pace; an equal value does nothing.
     */
    var scaleOverride = 1f
        set(value) {
            if (field == value) return
            field = value
            scale = value
        }
    /**
     * createPivot runs once, on the first read of pivot, so a subclass override is used instead of
     * the default origin.
     */
    private val lazyPivot = lazy { createPivot() }
    private var scratchPoint = PixiPoint()

    /**
     * Without a projector, applyDepthColor does nothing and the drag and sway behaviors use screen
     * values as world values.
     */
    init {
        interactive = true
        if (landscapeView.hasProjector()) {
            this.setProjector(landscapeView.getProjector())
        }

        if (creatureContext.getWeather() != null) {
            this.weather = creatureContext.getWeather()!!
        }
        zOrderUpdateEnabled = true
        toDisposeOnExit = false
    }

    val isLocked: Boolean get() = locked

    val isAutoRotate: Boolean get() = autoRotate

    /**
     * hitRect is in unscaled local units, centred on x and rising from the origin: width 40,
     * height 60 at scale 2 gives (-10, -30, 20, 30). A later scale change does not rebuild it.
     */
    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
        val w = width / scale
        val h = height / scale
        hitRect = Rectangle(-w / 2, -h, w, h)
    }

    fun getBaseScale(): Float {
        return baseScale
    }

    /**
     * Needs an attached body, since it updates the body's animation pace.
     */
    fun setBaseScale(baseScale: Float) {
        if (this.baseScale == baseScale) return
        this.baseScale = baseScale
        updateBodyScale()
    }

    private var locked: Boolean = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun setAutoRotate(value: Boolean) {
        this.autoRotate = value
    }

    /**
     * The pace is the walk speed per unit of scale, with any flip sign removed by abs. Example:
     * baseScale 0.1, depthScale 1, scale 2, timeScale 1 gives 0.05, which CreatureBody plays at
     * its own pace.
     */
    private fun updateBodyScale() {
        val scale = baseScale * depthScale / abs(this.scale) / DebugFlags.timeScale
        requireBody().applyAnimationSpeed(scale)
    }

    /**
     * vx takes its sign from the direction, so one flip of direction reverses the walk.
     */
    fun updateSpeedX() {
        this.vx = baseScale * zScale * directionSign
    }

    fun updateSpeedZ() {
        this.vz = baseScale * depthScale / depthFactor * directionSign
    }

    /**
     * Requires an attached body, because the depth tint is applied to it at once.
     */
    override fun doAdded() {
        super.doAdded()
        landscapeView.getContext().onChange.add(contextListener)
        if (width < 1) {
            Logger.error("width < 1")
        }
        applyDepthColor()
    }

    /**
     * Cancels a script that is still running, so none of its ticks reach a disposed creature.
     */
    override fun doDispose() {
        body.disposeAll()
        body.changeDispatcher.remove(updateListener)

        parent?.removeChild(this)
        script?.let {
            if (it.isRunning) it.cancel()
            script = null
        }
        super.doDispose()
    }

    override fun doRemoved() {
        landscapeView.getContext().onChange.remove(contextListener)
        super.doRemoved()
    }

    /**
     * Only a full change or a change of moment can alter the depth tint, so other deltas are
     * ignored.
     */
    protected open fun onContextDelta(e: DeltaEvent) {
        if (isDisposed) return
        val delta = e.delta as LandscapeContextDelta
        if (delta.all || delta.moment) {
            applyDepthColor()
        }
    }

    /**
     * Registered on the body in attachBody and removed in doDispose.
     */
    private val updateListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onTick()
        }
    }

    /**
     * The value is cast to DeltaEvent, so a null event throws.
     */
    private val contextListener = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent?) {
            onContextDelta(value as DeltaEvent)
        }
    }

    /** The container the creature's body is built in. */
    val container: Container
        get() = content as Container

    val pivot: PixiPoint
        get() = lazyPivot.value

    open fun createPivot(): PixiPoint {
        return PixiPoint(0f, 0f)
    }

    protected open fun onTick() {}

    /** A creature's walks move it by its velocity in units a millisecond; the velocity alone does not. */
    override fun move(deltaMs: Long) {}

    /** A tap on the creature. */
    override fun doTap(e: InteractionEvent) {}

    /** A press on the creature starts its drag; the press, its moves and its release go to its running script. */
    override fun doMotion(e: InteractionEvent) {
        // A press starts a drag only if no drag is already the script. The drag makes itself the
        // script as it starts, so that press and every later touch reach it.
        if (e.isBegan() && script !is CreatureDragBehavior) CreatureDragBehavior(this).start()
        (script as? ActorScript)?.onTouch(e)
    }

    /** Called at each completed loop of its walk, where a subclass checks its way. */
    open fun controlPoint() {}

    /**
     * Hooks the body's changes to onTick, so each body change ticks the creature.
     */
    fun attachBody(value: CreatureBody) {
        setBody(value)
        requireBody().changeDispatcher.add(updateListener)
    }

    /**
     * Only vz is recomputed here; callers that also need vx call updateSpeedX, as WalkBehavior
     * does.
     */
    override fun setDirection(value: Int) {
        super.setDirection(value)
        updateSpeedZ()
    }

    override fun getDirection(): Int {
        return super.getDirection()
    }

    override fun getScale(): Float {
        return super.getScale()
    }

    override fun setScale(value: Float) {
        super.setScale(value)
        updateSpeedX()
        updateSpeedZ()
        updateBodyScale()
    }

    val isDragging: Boolean
        get() = dragging

    /**
     * The hook fires only on a real change, so repeated calls with the same value are silent.
     */
    fun setDragging(value: Boolean) {
        if (dragging == value) return
        dragging = value
        onDraggingChanged(value)
    }

    protected open fun onDraggingChanged(value: Boolean) {}

    protected fun requireBody(): CreatureBody {
        return _body
    }

    protected fun setBody(value: CreatureBody) {
        _body = value
    }

    /**
     * f is the depth as a share of the projector's range: worldZ 250 with maxZ 1000 gives 0.25.
     */
    protected fun applyDepthColor() {
        if (!landscapeView.hasProjector()) return
        val f = worldZ / landscapeView.getProjector().maxZ
        val transform = requireBody().display.requestColorTransform()
        LandscapeColorTransform.applyDepth(landscapeView.getContext(), transform, f)
        requireBody().display.applyColorTransform()
    }

    companion object {
        @JvmField
        var counter = 0
    }
}
