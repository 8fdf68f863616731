package app.town.vehicle

import app.street.RoadLocation
import app.street.RoadSegment
import app.street.WelriVex
import color.ColorUtils
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorBase
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.gl.actor.ActorUtil
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import util.RandomTimer
import util.RandomUtils
import welrivex.StateChangeEvent
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A road vehicle on a lane of a car street: built from its symbol in the street's actor art, it
 * speeds up towards the speed it is given and brakes, moves along its lane and leaves the street
 * past its far end. State 0 is moving, 1 stopped, 2 gone; each change is told on onStateChange.
 * Sizes are symbol units (30 to a metre), scaled by the landscape and the vehicle's scale.
 */
open class Vehicle(@JvmField val welriVex: WelriVex, symbolName: String, private val baseScale: Float) :
    LandscapeActor(welriVex.view, welriVex.actorsSpriteTree.buildSymbol(symbolName) as Container) {

    /**
     * Dispatched only on a real change, carrying the new and the previous state.
     */
    val onStateChange = EventDispatcher<ActorEvent>()

    /** The symbol's display, whose named parts the vehicle shows, hides and tints. */
    val container: DisplayObjectContainer
        @JvmName("getSymbolContainer") get() = content as DisplayObjectContainer

    /** The lane it drives on, once placed. */
    var roadSegment: RoadSegment? = null
        private set

    /** The speed it keeps when the way is free, in pixels a millisecond. */
    @JvmField
    var cruiseSpeed = 0f
    /** How fast it speeds up and brakes, in pixels a millisecond per millisecond. */
    @JvmField
    var acceleration = 0f
    @JvmField
    var brakeDeceleration = 0f
    /**
     * A shared default array. Assign a new array rather than writing into this one, or every
     * vehicle using the default changes.
     */
    var hootSounds: Array<String> = app.town.car.CarSounds.DEFAULT_HOOT
    /** The engine sounds it revs with as it drives off, null for none. */
    var gearSounds: Array<String>? = null
    /** 1 for a car a staged scene features, else 0. */
    @JvmField
    var hero = 0
    /** The colour of its lower body part ("lowBody"), -1 for the art's own. */
    @JvmField
    var lowBodyColor = -1
    /** The shadow it casts: its "shadow" part shows for a car's. */
    var shadowType = app.town.car.ShadowType.NONE
    /** The colour of its body part, -1 for the art's own. */
    @JvmField
    var bodyColor = -1
    private val bodyTransform: FloatArray = ColorUtils.create()
    private val lowBodyTransform: FloatArray = ColorUtils.create()

    /** The tint of the scene's light at its depth, of what shines by itself, and a scratch one. */
    @JvmField
    val ambientTransform: FloatArray = ColorUtils.create()
    @JvmField
    val flasherTransform: FloatArray = ColorUtils.create()
    @JvmField
    val tempTransform: FloatArray = ColorUtils.create()

    /**
     * Starts stopped (1), so the first start() may play a gear sound and dispatches 1 to 0.
     */
    private var state = 1
    private var length = 0f
    /**
     * NaN means no wheels, and move() then turns none.
     */
    private var wheelRadius = Float.NaN
    private val smokePoint = PixiPoint()
    /** Its speed range at scale 1, in pixels a millisecond. */
    val speedRange = RandomTimer(0.1f, 0.3f)
    private val soundManager = VehicleSounds()
    private var symbolReady = false

    private val contextListener = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent?) {
            updateColors()
        }
    }

    init {
        setScale(baseScale * landscapeVectorScale)
        // Defaults of 0.25 g and 0.5 g. A subclass's init runs after this one and may replace
        // them.
        setAccelerations(0.25f, 0.5f)
        interactive = true
    }

    fun getState(): Int = state

    private fun setState(value: Int) {
        val previous = state
        // A repeated value dispatches nothing.
        if (previous == value) return
        state = value
        onStateChange.dispatch(StateChangeEvent(this, value, previous))
    }

    fun getLength(): Float = length

    fun setLength(value: Float) {
        // Stored in pixels: 160 units at baseScale 1 and landscape scale 2 is 320.
        length = value * baseScale * landscapeVectorScale
    }

    /** The speeds it may keep, in kilometres an hour. */
    fun setSpeedRange(max: Float, min: Float) {
        // Stored as min then max: 35 km/h is 35 * 30 / 3600, about 0.29 pixels a millisecond.
        speedRange.set(min * KMH, max * KMH)
    }

    fun getRange(): RandomTimer = speedRange

    /** Its sounds: the range their volume is drawn from. */
    fun getSoundManager(): VehicleSounds = soundManager

    /** How fast it speeds up and brakes, as parts of g. */
    fun setAccelerations(acceleration: Float, deceleration: Float) {
        // 0.25 g is about 0.0000736 pixels per ms², before the landscape scale is applied.
        this.acceleration = acceleration * G * landscapeVectorScale
        brakeDeceleration = deceleration * G * landscapeVectorScale
    }

    fun setWheelRadius(value: Float) {
        wheelRadius = value * baseScale * landscapeVectorScale
    }

    /** Where its exhaust is, from its middle. */
    fun setSmokePoint(x: Float, y: Float) {
        smokePoint.x = x
        smokePoint.y = y
    }

    /** Draws its cruise speed from its speed range. */
    fun setup() {
        // The range is at scale 1, so the drawn speed is scaled here. Every call draws a fresh
        // speed.
        cruiseSpeed = RandomUtils.randomValue(speedRange) * landscapeVectorScale
    }

    fun prepare() = setup()

    /** The lane it takes: a lane of a car street, picked at random. */
    fun getLane(): RoadSegment {
        // Once placed, it keeps its lane.
        roadSegment?.let { return it }
        val indices = welriVex.carStreetIndices
        // Random index capped at the last street, so a draw of 1.0 stays in range. At least one
        // car street is needed, and that street must be a LaneArea.
        val street = welriVex.streets[indices[(random.Random.nextFloat() * indices.size).toInt().coerceAtMost(indices.size - 1)]]
        val lanes = (street as app.town.car.LaneArea).lanes
        return RandomUtils.pick(lanes)
    }

    fun placeOnStreet(fromEdge: Boolean) {
        placeOnLane(fromEdge, getLane())
    }

    /**
     * Puts it on the lane, facing the lane's way (its index is the direction): at the edge it
     * comes in from, or anywhere along the street, clear of the others, and adds it to the street
     * part and the road.
     */
    fun placeOnLane(fromEdge: Boolean, lane: RoadSegment) {
        // Placing on a lane always draws a new speed, unlike placeAt.
        setup()
        // The symbol is readied before the direction is set, as initSymbol expects.
        readySymbol()
        roadSegment = lane
        val street = lane.getRoad()
        setDirection(lane.getIndex())
        worldZ = lane.getStartPos()
        worldX = if (!fromEdge) {
            street.interpolateX()
        } else if (getDirection() == ActorBase.DIRECTION_RIGHT) {
            // From the edge it starts wholly off the street: its middle is half a length beyond
            // the end it enters from.
            street.startX - length / 2
        } else {
            street.endX + length / 2
        }
        // It joins the street before constrainX runs, the order a subclass's constrainX is given.
        welriVex.addActor(this)
        street.addActor(this)
        // Where it would overlap a vehicle of its lane, it takes the place its rule gives.
        worldX = constrainX(worldX)
        ActorUtil.updateZOrder(this)
    }

    /**
     * Puts it on the location's lane (its gate) at the location's x, as a staged scene has it: no
     * gap to the others is kept. A vehicle given no speed yet draws one from its range.
     */
    fun placeAt(loc: RoadLocation) {
        // A speed of 0 means none yet. A speed the scene set earlier is kept.
        if (cruiseSpeed == 0f) setup()
        readySymbol()
        // Throws IllegalStateException when the location has no gate.
        val lane = checkNotNull(loc.getGate())
        roadSegment = lane
        setDirection(lane.getIndex())
        worldZ = lane.getStartPos()
        worldX = loc.positionX
        placed = true
        welriVex.addActor(this)
        lane.getRoad().addActor(this)
        ActorUtil.updateZOrder(this)
    }

    /** Set down by [placeAt]: it takes its lane place as it starts. */
    private var placed = false

    /** Its cruise speed, in pixels a millisecond. */
    var speed: Float
        get() = cruiseSpeed
        set(value) {
            cruiseSpeed = value
        }

    open fun start() {
        // Set down anywhere (a staged scene), it drives off from the place its rule gives, clear
        // of the vehicles of its lane.
        if (placed) worldX = constrainX(worldX)
        // Cleared so that a later start does not move it again.
        placed = false
        val sounds = gearSounds
        // The gear sound plays only when starting from stopped, never when it is already moving or
        // gone.
        if (state == 1 && sounds != null) playSound(RandomUtils.pick(sounds))
        setState(0)
    }

    open fun stop() {
        vx = 0f
        setState(1)
    }

    /** Moves its speed towards the target, speeding up or braking by the given deceleration. */
    fun updateSpeed(dt: Float, targetV: Float, deceleration: Float) {
        // Never passes the target: vx 0.1, target 0.2, acceleration 0.0001 and dt 16 give 0.1016.
        vx = if (vx < targetV) min(targetV, vx + acceleration * dt) else max(targetV, vx - deceleration * dt)
    }

    /** Drives on for dt milliseconds, kept back by constrainX, and leaves past the street's end. */
    fun move(dt: Float) {
        val x = worldX
        // Where the rule would put it behind a car it comes close to (one just behind it included),
        // it holds its place: that rule places a car, it never drives one back.
        worldX = constrainX(x + vx * dt * getDirectionSign()).let { if ((it - x) * getDirectionSign() < 0f) x else it }
        // Held back by the vehicle ahead, it goes no faster than it gets on.
        val dx = worldX - x
        // With dt 0 vx is left unchanged, which avoids dividing by zero.
        if (dt > 0f) vx = min(vx, abs(dx) / dt)
        // Turns by distance over radius: 28 pixels on a radius of 14 turns it by 2.
        if (!wheelRadius.isNaN()) turnWheels(dx / wheelRadius)
        val street = roadSegment?.getRoad() ?: return
        // Gone once its rear end passes the end of the street it drives towards.
        val gone = if (getDirection() == ActorBase.DIRECTION_RIGHT) worldX - length / 2 > street.endX else worldX + length / 2 < street.startX
        if (gone) leave()
    }

    private fun turnWheels(angle: Float) {
        for (child in container.getChildren()) {
            val name = child.name ?: continue
            if (name.startsWith("wheel")) child.rotation += angle
        }
    }

    private fun leave() {
        // The state changes first, so listeners hear of it before it leaves the road and exited()
        // runs.
        setState(2)
        roadSegment?.getRoad()?.removeActor(this)
        exited()
    }

    /** The x it may move to; a vehicle alone on the road may go anywhere. */
    open fun constrainX(f: Float): Float = f

    /** Its tint by the scene's light at its depth. */
    open fun updateColors() {
        // Light is looked up by depth in landscape units, not pixels.
        val distance = worldZ / landscapeVectorScale
        context.computeColorTransform(ambientTransform, distance)
        context.computeColorTransform(flasherTransform, distance, "light")
        container.setColorTransform(ambientTransform)
        container.getChildByNameOrNull("shadow")?.setVisible(shadowType == app.town.car.ShadowType.CAR)
        val lowBody = container.getChildByNameOrNull("lowBody")
        // -1 keeps the art's colour. A set colour is multiplied by the ambient light, so it
        // darkens with the scene.
        if (lowBody != null && lowBodyColor != -1) {
            ColorUtils.tint(lowBodyTransform, lowBodyColor)
            ColorUtils.multiply(lowBodyTransform, ambientTransform)
            lowBody.setColorTransform(lowBodyTransform)
        }
        if (bodyColor != -1) {
            val body = container.getChildByNameOrNull("body") ?: return
            ColorUtils.tint(bodyTransform, bodyColor)
            ColorUtils.multiply(bodyTransform, ambientTransform)
            body.setColorTransform(bodyTransform)
        }
    }

    fun isHero(): Int = hero

    /** Its lamps: the head light shows at night, the rear light glows by the light of lamps. */
    fun updateLights() {
        container.getChildByNameOrNull("head_light")?.setVisible(context.getLightState().isLightOn())
        container.getChildByNameOrNull("rear_light")?.setColorTransform(flasherTransform)
    }

    /** Builds what its symbol shows, once, before it is first placed (its direction set) or joins the stage. */
    open fun initSymbol() {
    }

    private fun readySymbol() {
        // initSymbol runs at most once, whichever comes first, placing or joining the stage.
        if (symbolReady) return
        symbolReady = true
        initSymbol()
    }

    override fun doAdded() {
        readySymbol()
        // Recolours on every context change until doRemoved unhooks the listener.
        context.onChange.add(contextListener)
        updateColors()
    }

    override fun doRemoved() {
        context.onChange.remove(contextListener)
    }

    override fun doDispose() {
        // Leaves its road here as well, since a dispose need not go through leave().
        roadSegment?.getRoad()?.removeActor(this)
        super.doDispose()
    }

    /** Steps the script it runs; its move is its own (see move). */
    override fun tick(dt: Long) {
        val script = getScript()
        // A script with its own ticker is stepped by that ticker, not here, so it is never stepped
        // twice.
        if (script != null && script.ticker == null) script.tick(dt)
        updatePosition()
    }

    override fun doTap(e: InteractionEvent) {
        doHoot()
    }

    /** Sounds its horn. */
    open fun doHoot() {
        playSound(null)
    }

    /** Plays the sound, or one of its horn sounds for null. */
    fun playSound(name: String?) {
        playSoundAtVolume(name ?: RandomUtils.pick(hootSounds), soundManager.volume())
    }

    /** Plays the sound from where it is on the screen. */
    fun playSoundAtVolume(name: String, volume: Float) {
        val manager = context.getSoundManager() ?: return
        // Pan follows its screen x, so the sound comes from its side of the view.
        val pan = landscapeView.toPan(landscapeView.toViewX(screenX))
        manager.play("yolib/$name", volume, pan, 0)
    }

    companion object {
        /** A kilometre an hour in pixels a millisecond, at 30 pixels a metre. */
        private const val KMH = 30f / 3600f
        /** The acceleration of gravity in pixels a millisecond per millisecond. */
        private const val G = 9.81f * 30f / 1000000f
    }
}

/** A vehicle's sounds: each plays at a volume drawn from the range, full volume unless it is set. */
class VehicleSounds {
    /**
     * Full volume until a range is set.
     */
    private val volumeRange = RandomTimer(1f, 1f)

    fun setVolumeRange(min: Float, max: Float) = volumeRange.set(min, max)

    /**
     * Equal bounds return that value without drawing.
     */
    fun volume(): Float = if (volumeRange.getMin() == volumeRange.getMax()) volumeRange.getMin() else volumeRange.random()
}
