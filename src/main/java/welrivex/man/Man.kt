package welrivex.man

import animator.CreatureAnimator
import app.armature.ArmatureSwitcher
import app.street.Road
import app.street.RoadLocation
import rs.lib.mp.event.EventDispatcher
import street.creature.BobbingCreature
import street.creature.StreetCreatureContext

/**
 * A man on the street: a bobbing creature with the body of his kind ("gentleman", "woman", "boy",
 * "girl"), a location on the road network and the traits the men controller chooses by. Entering a
 * location puts him on its road (and into the street part the first time) at its position.
 */
open class Man(@JvmField val creatureContext: StreetCreatureContext, @JvmField val kind: String = "gentleman") :
    BobbingCreature(creatureContext) {
    /** The type the factory made him as: 1 out for a walk, 3 on the way, 4 rain shelter, 5 festive, 6 a sitter. */
    @JvmField
    var type = 0
    /**
     * Read through wantsSeat.
     */
    @JvmField
    var canSit = false
    /** He would take a seat on a bench when one is free: he may sit. */
    val wantsSeat: Boolean
        get() = canSit
    @JvmField
    var canRun = false
    @JvmField
    var walksDog = false
    /** Seen in profile only: he walks along streets and never in depth. */
    @JvmField
    var profileProjection = false
    @JvmField
    var clipToStreet = true
    /**
     * When false, updateJitter leaves his walk speed as set.
     */
    @JvmField
    var jitterEnabled = true
    /**
     * A tap plays a laugh only when this is set and laughSounds is not null.
     */
    @JvmField
    var hasLaughs = false
    @JvmField
    var laughSounds: Array<String>? = null
    /** The bells of his bike, one rung on a tap while he rides. */
    @JvmField
    var bellSounds: Array<String>? = null
    /** Seated in a train: he keeps his sitting pose where he is put. */
    var seated = false
    var style = ManStyle.DEFAULT
    /** Whether he is disposed once he has left, the same as toDisposeOnExit. */
    var autodispose: Boolean
        get() = toDisposeOnExit
        set(value) {
            toDisposeOnExit = value
        }
    /**
     * One channel per man, made with him.
     */
    private val soundChannel = SoundChannel(this)
    @JvmField
    var behavior: Any? = null
    private var stateListener: Any? = null
    private var road: Road? = null
    private var prepared = false
    /**
     * Ticked on each of his ticks and disposed with him.
     */
    private val hearts = ArrayList<ManHeartsEffect>()
    /** Tells that his body is built; it is from the start. */
    @JvmField
    val onBodyReady = EventDispatcher<Any>()

    var location: RoadLocation? = null
        private set

    override val body: ManBody
        get() = requireBody() as ManBody

    /**
     * Made on first use, after init has attached the body.
     */
    val animator: CreatureAnimator by lazy { CreatureAnimator(this, body) }

    init {
        // The counter is shared by all men and only counts up: the third man made, if a woman, is
        // "woman-2".
        name = kind + "-" + counter++
        val builder = creatureContext.armatureFactory.getBuilder(kind)
        attachBody(
            when (kind) {
                "gentleman" -> GentlemanBody(this, builder)
                "woman" -> WomanBody(this, builder)
                else -> ManBody(this, builder)
            }
        )
        // setSpeed is called again in prepare with the jittered walk speed.
        walkSpeed = WALK_SPEED
        setSpeed(WALK_SPEED)
    }

    /** Dresses him by his body's variant and sets his walk, once. */
    open fun prepare() {
        // setup, build, refresh, updateLook and initAppearance all lead here; the guard keeps
        // jitter to one application.
        if (prepared) return
        prepared = true
        body.chooseVariant()
        body.selectArmature("Profile")
        // Jitter first, so the varied speed is the one applied below.
        updateJitter()
        setSpeed(walkSpeed)
        // 20 by 60 units, scaled to the landscape.
        setSize(20f * landscapeVectorScale, 60f * landscapeVectorScale)
    }

    fun setup() = prepare()

    /** Builds his look (his body), the same as prepare. */
    fun initAppearance() = prepare()

    fun getSoundChannel(): SoundChannel = soundChannel

    override fun doTap(e: rs.lib.mp.pixi.InteractionEvent) {
        super.doTap(e)
        // A random bell where he has bells, then a laugh where he laughs; both may play on one
        // tap.
        bellSounds?.let { soundChannel.play(util.RandomUtils.pick(it)) }
        if (hasLaughs) laughSounds?.let { soundChannel.play(util.RandomUtils.pick(it)) }
    }

    fun build() = prepare()

    /** Dresses him anew by his settings (walksDog, style), the same as prepare. */
    fun updateLook() = prepare()

    /**
     * Made by getLeash on the first request.
     */
    private var leash: dog.Leash? = null

    /** The leash he walks a dog on, made the first time it is asked for. */
    fun getLeash(): dog.Leash = leash ?: dog.Leash(this).also { leash = it }

    /** Looks at the camera when he stands. */
    @JvmField
    var gazeAtCamera = true
    /** Other walkers step around him. */
    @JvmField
    var collidable = true
    @JvmField
    var hasShadow = true

    /** Whether a tap picks him. */
    fun setSelectable(selectable: Boolean) {
        // Whether he can be selected is the display's interactive flag.
        interactive = selectable
    }

    fun getActorScale(): Float = getScale()

    /** His velocity again from his speed and direction. */
    fun updateSpeed() {
        updateSpeedX()
        updateSpeedZ()
    }

    fun refresh() = prepare()

    /** Walk speed varies a little from man to man. */
    open fun updateJitter() {
        if (jitterEnabled && !walkSpeed.isNaN()) {
            // Times 0.9 to 1.1: with a draw of 0.5, 0.05 stays 0.05. Each call compounds, so it
            // runs once, from prepare.
            walkSpeed *= 0.9f + random.Random.nextFloat() * 0.2f
        }
    }

    fun setBehavior(behavior: Any?) {
        this.behavior = behavior
    }

    fun setStateListener(listener: Any?) {
        stateListener = listener
    }

    /** His walk speed: world units a millisecond at depth scale 1. */
    fun setSpeed(speed: Float) {
        // The speed is kept as the base scale, which getSpeed reads back.
        setBaseScale(speed)
        updateSpeedX()
        updateSpeedZ()
    }

    fun getSpeed(): Float = getBaseScale()

    /** Stands still (false) or walks on at his speed (true). */
    fun setMoving(moving: Boolean) {
        if (moving) {
            updateSpeedX()
            updateSpeedZ()
        } else {
            // setMoving(true) recomputes both from speed and direction.
            vx = 0f
            vz = 0f
        }
    }

    fun getArmatureSwitcher(): ArmatureSwitcher = body

    /** The chair he is sitting on or walking to. */
    @JvmField
    var seat: RoadLocation? = null

    fun getAnimationRig(): ManBody = body

    fun getRig(): ManBody = body

    /** Routes may take him on (false while he sits at a cafe table). */
    @JvmField
    var walkable = true

    fun setWalkable(value: Boolean) {
        walkable = value
    }

    /** Held in his seat: a push does not make him hop. */
    @JvmField
    var sitLocked = false

    fun setSitLocked(value: Boolean) {
        sitLocked = value
    }

    /** A script steers him (he keeps out of other moves). */
    fun setScriptControlled(value: Boolean) = setControlled(value)

    fun setScreenY(value: Float) {
        // Without a projector the screen y is taken as the world y.
        worldY = projector?.screenToWorldY(value, worldZ) ?: value
    }

    /** Gets up from his seat: his sitting script ends and moves him on. */
    fun standUp() {
        // Only a man running the cafe drink script stands up; for anyone else this does nothing.
        val sitting = script as? app.cafe.ManCafeDrinkScript ?: return
        sitting.standUp()
    }

    fun getOnBodyReady(): EventDispatcher<Any> = onBodyReady

    /**
     * Puts him at the location: on its road, at its x and z where they are set, facing its
     * direction where it has one; the first location brings him into the street part.
     */
    fun enterLocation(location: RoadLocation) {
        this.location = location
        val newRoad = location.road
        // Moved between roads only when the road changes, so entering on the same road does not
        // add him twice.
        if (newRoad !== road) {
            road?.removeActor(this)
            road = newRoad
            newRoad?.addActor(this)
        }
        // A NaN coordinate leaves his own as it is.
        if (!location.positionX.isNaN()) worldX = location.positionX
        if (!location.positionZ.isNaN()) worldZ = location.positionZ
        // Direction 0 keeps his facing.
        if (location.direction != 0) setDirection(location.direction)
        // A disposed man is never added back to the street part.
        if (!isDisposed && !welriVex.containsMan(this)) {
            welriVex.addActor(this)
        }
    }

    fun placeAt(location: RoadLocation?) {
        if (location != null) enterLocation(location)
    }

    fun setPlacement(location: RoadLocation?) {
        // Null takes him off his road and clears his location; he stays in the street part.
        if (location == null) {
            road?.removeActor(this)
            road = null
            this.location = null
            return
        }
        enterLocation(location)
    }

    fun addHeartsEffect(effect: ManHeartsEffect) {
        hearts.add(effect)
    }

    fun getBodyHolder(): Man = this

    /** Back to his plain pose: the profile armature, standing. */
    fun reset() {
        // A disposed man's body is left alone.
        if (isDisposed) return
        body.selectArmature("Profile")
    }

    /** Seated in a car, he keeps the place the car puts him at (x, y); only his facing follows. */
    override fun updatePosition() {
        // Not seated: the usual position update.
        if (!seated) return super.updatePosition()
        // Facing left mirrors the content by a negative x scale.
        content.scaleX = if (direction == DIRECTION_LEFT) -getScale() else getScale()
        content.scaleY = getScale()
    }

    override fun tick(dt: Long) {
        // The body advances before the base tick, the hearts after it.
        if (!isDisposed && body.isEnabled) body.advance(dt)
        super.tick(dt)
        for (effect in hearts) effect.update(dt)
    }

    override fun doDispose() {
        // He leaves his road and his effects go before the base disposal.
        road?.removeActor(this)
        road = null
        for (effect in hearts) effect.dispose()
        hearts.clear()
        super.doDispose()
    }

    override fun toString(): String = "Man($kind, type=$type)"

    companion object {
        /** World units a millisecond. */
        const val WALK_SPEED = 0.05f
        /**
         * Counts the men made, for their names.
         */
        private var counter = 0
    }
}
