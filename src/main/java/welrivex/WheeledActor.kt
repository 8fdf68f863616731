/*
 * Base for landscape actors with two named wheels, tap and drag handling, a small integer state
 * and positional sound. While on stage it listens to the context's change events and recomputes
 * its colour transform when the delta reports all or light changes; it unsubscribes on removal.
 * start sets state 0, stop zeroes vx and sets the initial state 1, doExited sets 2, and each
 * setState dispatches a StateChangeEvent with the new and previous state. The wheel radius becomes
 * the rotationFactor subclasses use to spin the parts found by attachParts.
 */
package welrivex

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapeView

abstract class WheeledActor(landscapeView: LandscapeView, dob: DisplayObject, private val baseScale: Float = 1f) : LandscapeActor(landscapeView, dob) {

    @JvmField
    protected var wheel1: DisplayObject? = null
    private var rotatedPart1: DisplayObject? = null
    @JvmField
    protected var wheel2: DisplayObject? = null
    private var rotatedPart2: DisplayObject? = null
    private var rotationFactor = 0f
    private var isMoving = false
    private var margin = 0f
    @JvmField
    var stateChangeDispatcher: EventDispatcher<ActorEvent> = EventDispatcher()

    /**
     * Subscribes before the hook and the first colour update; doStageRemoved removes the same
     * listener.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        val ctx = context
        ctx.onChange.add(deltaListener)
        onStageAdded()
        refreshColorTransform()
    }

    protected open fun onStageAdded() {
    }

    override fun doStageRemoved() {
        context.onChange.remove(deltaListener)
        super.doStageRemoved()
    }

    @JvmField
    var randomOffset = Float.NaN

    private var speed = Float.NaN
    private var wheelRadius = Float.NaN
    private var state = 1

    protected open fun onDragStart() {
    }

    override fun doTap(e: TouchEvent) {
        onTapped()
    }

    protected open fun onTapped() {

    }

    /**
     * Scales the radius, and the factor is its reciprocal: d 10 at vector scale 2 and baseScale 1
     * gives radius 20 and factor 0.05 per unit moved. NaN disables both.
     */
    protected fun setWheelRadius(d: Float) {
        if (d.isNaN()) {
            this.wheelRadius = Float.NaN
            this.rotationFactor = Float.NaN
        } else {
            wheelRadius = d * (landscapeView.getVectorScale() * baseScale)
            rotationFactor = 1f / wheelRadius
        }
    }

    protected fun getRotationFactor(): Float {
        return rotationFactor
    }

    /**
     * Bounds reach margin past each view edge: width 1000 and margin 500 give −500 to 1500.
     */
    fun getLeftBound(): Float {
        return -margin
    }

    fun getSpeed(): Float {
        return speed
    }

    fun getRightBound(): Float {
        return landscapeView.getViewWidth() + margin
    }

    fun getMargin(): Float {
        return margin
    }

    protected fun setMargin(margin: Float) {
        this.margin = margin
    }

    open fun getState(): Int {
        return state
    }

    protected fun getWheel1Part(): DisplayObject? {
        return rotatedPart1
    }

    protected fun getWheel2Part(): DisplayObject? {
        return rotatedPart2
    }

    /**
     * Action 0 starts a drag via onDragStart. On action 1 a dragged actor keeps the event's
     * consumed state; otherwise consumed is cleared.
     */
    override fun doMotion(e: TouchEvent) {
        super.doMotion(e)
        when ((e as? RsMotionEvent)?.getAction()) {
            0 -> {
                isMoving = true
                onDragStart()
            }
            1 -> {
                isMoving = false
                if (isDragged()) {
                    return
                }
                e.consumed = false
            }
        }
    }

    /**
     * Returns early when already in state 0, so no repeated event is dispatched; setState itself
     * dispatches even for an unchanged value.
     */
    open fun start() {
        if (getState() == 0) {
            return
        }
        setState(0)
    }

    protected open fun stop() {
        vx = 0f
        setState(1)
    }

    override fun doExited() {
        setState(2)
    }

    fun setSpeed(d: Float) {
        speed = d
    }

    open fun setState(i: Int) {
        val previous = state
        state = i
        stateChangeDispatcher.dispatch(StateChangeEvent(this, i, previous))
    }

    /**
     * Assumes every event is a DeltaEvent carrying a LandscapeContextDelta; any other type throws
     * on the cast.
     */
    private val deltaListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            val delta = (value as DeltaEvent).delta
            val d = delta as LandscapeContextDelta
            onDelta(d)
        }
    }

    /**
     * The default tints the whole content by depth over focal length.
     */
    protected open fun updateColorTransform() {
        val z = worldZ / landscapeView.getProjector().focalLength
        val transform = content.requestColorTransform()
        context.computeColorTransform(transform, z)
        content.applyColorTransform()
    }

    /**
     * Wheels are always looked up, but rotated parts only when a radius is set, so setWheelRadius
     * must run before stage add. A wheel container with children rotates its "rotatedPart" child;
     * an empty container or plain object rotates itself.
     */
    protected fun attachParts(container: DisplayObjectContainer) {
        wheel1 = container.getChildByNameOrNull("wheel1")
        wheel2 = container.getChildByNameOrNull("wheel2")
        if (wheelRadius.isNaN()) return
        rotatedPart1 = wheel1
        if (wheel1 is DisplayObjectContainer) {
            val container = wheel1 as DisplayObjectContainer
            if (container.getChildren().size != 0) {
                rotatedPart1 = container.getChildByNameOrNull("rotatedPart")
            }
        }

        rotatedPart2 = wheel2
        if (wheel2 is DisplayObjectContainer) {
            val container = wheel2 as DisplayObjectContainer
            if (container.getChildren().size != 0) {
                rotatedPart2 = container.getChildByNameOrNull("rotatedPart")
            }
        }
    }

    protected fun refreshColorTransform() {
        updateColorTransform()
    }

    protected open fun onDelta(delta: LandscapeContextDelta) {
        if (delta.all || delta.light) {
            updateColorTransform()
        }
    }

    private val volumeScale = 1f

    init {
        interactive = true
    }

    /**
     * Names without "/" get the "yolib/" prefix. Pan maps view x from 0…width onto −1…1, so a
     * quarter of the width gives −0.5. Volume is scaled by 0.2, and a missing sound manager
     * throws.
     */
    fun startSound(name: String, volume: Float = 1f) {
        val snd: String
        snd = if (!name.contains("/")) {
            "yolib/" + name
        } else {
            name
        }
        val manager = checkNotNull(landscapeView.context.getSoundManager())
        val position = (landscapeView.toViewX(screenX) / landscapeView.getViewWidth()) * 2 - 1
        manager.play(snd, volume * volumeScale * 0.2f, position, 0)
    }
}
