package dog

import creature.Creature
import device.Display
import rs.lib.mp.pixi.InteractionEvent
import street.creature.BobbingCreature
import street.creature.StreetCreatureContext

/**
 * Each dog's name takes the shared Creature counter value before it is incremented, so instances
 * get distinct suffixes.
 */
class Dog(creatureContext: StreetCreatureContext) : BobbingCreature(creatureContext) {
    override val body: DogBody
        get() = requireBody() as DogBody

    init {
        val armatureBuilder = creatureContext.armatureFactory.getBuilder("dog")
        name = "dog-" + Creature.counter
        Creature.counter++
        setBody(DogBody(this, armatureBuilder))
        sounds = arrayOf("dog-05", "dog-06", "dog-07", "dog-08")
        volume = 0.2f
    }

    override fun doAdded() {
        super.doAdded()
        setSize(10.0f * Display.density(), 10.0f * Display.density())
    }

    override fun doTap(e: InteractionEvent) {
        playSound()
    }

    override fun tick(deltaMs: Long) {
        // A disposed dog does no more work, not even the base tick.
        if (isDisposed) {
            return
        }
        // The body advances only while active; the bobbing base tick runs afterwards either way.
        if (requireBody().isEnabled) {
            requireBody().advance(deltaMs)
        }
        super.tick(deltaMs)
        leash?.update(this)
    }

    private var leash: Leash? = null

    /** Walks on the man's leash: its line goes from the dog's collar to his hand. */
    fun attachLeash(leash: Leash) {
        this.leash = leash
        addChild(leash.line)
    }

    fun ensureBodyColor() {
        body.ensureColor()
    }

    private var ownScale = 1f

    /** The dog's size on the street: its display scale is its own scale times this. */
    var vectorScale = 1f
        set(value) {
            field = value
            super.setScale(ownScale * value)
        }

    /** Its clip plays at its speed times this. */
    var animationScale = 1f

    /** Ready to walk: its colour and the profile armature. */
    fun setup() {
        ensureBodyColor()
        body.selectArmature("Profile")
    }

    fun getSkeleton(): DogBody = body

    override fun setScale(value: Float) {
        ownScale = value
        super.setScale(value * vectorScale)
    }

    override fun getScale(): Float = super.getScale()

    fun setSpeed(speed: Float) {
        setBaseScale(speed)
        updateSpeedX()
        updateSpeedZ()
        body.setScale(speed * animationScale)
    }

    fun getSpeed(): Float = getBaseScale()

    companion object
}
