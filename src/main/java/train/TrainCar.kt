package train

import rs.lib.mp.pixi.InteractionEvent
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import kotlin.math.abs
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiPoint
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * One car of a Train; its width must be set before addVan, which reads it for the offset.
 */
open class TrainCar(@JvmField protected val train: Train, landscapeView: LandscapeView, dob: DisplayObject) : LandscapeActor(landscapeView, dob, 0f) {
    private var width = 0f

    /**
     * Walks the whole display tree, so "mirror" children nested at any depth are flipped against
     * the train direction.
     */
    private fun applyMirror(container: Container) {
        for (child in container.children) {
            if (child.data == "mirror") {
                child.scaleX = -train.directionSign.toFloat()
            }
            if (child is Container) {
                applyMirror(child)
            }
        }
    }

    fun updateMirror() {
        applyMirror(container)
    }

    override fun getWidth(): Float {
        return width
    }

    fun getTrain(): Train {
        return train
    }

    override fun setWidth(value: Float) {
        this.width = value
    }

    fun mirrorOnAdd() {
        applyMirror(container)
    }

    /** The display of the car's art. */
    val container: Container
        @JvmName("getCarContainer") get() = content as Container

    /** The front and back bogies of the car, each holding its wheel, when its art has them. */
    var bogieFront: DisplayObjectContainer? = null
    var bogieBack: DisplayObjectContainer? = null
    val bogie: DisplayObjectContainer?
        get() = bogieFront
    val bogieRear: DisplayObjectContainer?
        get() = bogieBack
    var frontWheel: DisplayObject? = null
    var backWheel: DisplayObject? = null
    /** How far a wheel turns for a pixel of way, in radians. */
    var distanceScale = 0f
    private var bogieOffset = 0f
    private var wheelSpacing = 0f
    private var contextListener: EventListener<DeltaEvent>? = null

    init {
        interactive = true
    }

    fun getLeadingWheel(): DisplayObject? = frontWheel

    fun getTrailingWheel(): DisplayObject? = backWheel

    fun getWheelRatio(): Float = distanceScale

    /** Where the front bogie stands from the car's front. */
    fun setBogieOffset(value: Float) {
        bogieOffset = value
    }

    /** How far apart the two bogies stand. */
    fun setWheelSpacing(value: Float) {
        wheelSpacing = value
    }

    /**
     * Finds the bogies ("bogieFront", "bogieBack") and their wheels ("wheel") in the car's art;
     * bogies placed by setBogieOffset and setWheelSpacing stand there, and a car with no width
     * of its own spans its bogies.
     */
    fun attachWheels(c: DisplayObjectContainer) {
        bogieFront = c.getChildByNameOrNull("bogieFront") as DisplayObjectContainer?
        bogieBack = c.getChildByNameOrNull("bogieBack") as DisplayObjectContainer?
        frontWheel = bogieFront?.getChildByNameOrNull("wheel")
        backWheel = bogieBack?.getChildByNameOrNull("wheel")
        if (wheelSpacing > 0f) {
            bogieFront?.x = bogieOffset
            bogieBack?.x = bogieOffset + wheelSpacing
            if (getWidth() == 0f) setWidth(wheelSpacing + 2 * bogieOffset)
        }
        val wheel = frontWheel ?: return
        if (wheel.height > 0f) distanceScale = 2f / abs(wheel.height)
    }

    /** Sets up the car's art once its parts are found: its wheels. */
    fun initContainer(c: DisplayObjectContainer) {
        attachWheels(c)
    }

    /** Its cars keep the places the train gives them. */
    override fun updatePosition() {
    }

    /** Sets the car up for a new run. */
    open fun randomizeTarget() {
    }

    /** Answers a tap. */
    open fun playReaction() {
    }

    /** Plays the sound from the car's place on the screen, at the volume (1 is full). */
    fun playReactionSound(name: String, volume: Float) {
        val manager = context.getSoundManager() ?: return
        val pan = landscapeView.toPan(landscapeView.globalToLocal(localToGlobal(PixiPoint(getWidth() / 2, 0f))).x)
        manager.playSound("yolib/$name", volume / 100f, pan)
    }

    /** Its tint by the scene's light. */
    open fun updateColors() {
    }

    /** The landscape's context has changed. */
    open fun onUpdate(delta: ContextDelta) {
        updateColors()
    }

    /** The play state has changed. */
    open fun doPlayChange(play: Boolean) {
    }

    override fun doPlay(play: Boolean) {
        doPlayChange(play)
    }

    override fun doTap(e: InteractionEvent) {
        playReaction()
    }

    override fun doAdded() {
        val listener = EventListener<DeltaEvent> { onUpdate(it.delta as ContextDelta) }
        context.onChange.add(listener)
        contextListener = listener
        // The run starts as the train comes on stage, where its place and direction are known.
        randomizeTarget()
        updateColors()
    }

    override fun doRemoved() {
        contextListener?.let { context.onChange.remove(it) }
        contextListener = null
    }
}
