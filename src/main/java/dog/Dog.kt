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
        val armatureBuilder = creatureContext.armatureFactoryCollection.getBuilder("dog")
        name = "dog-" + Creature.counter
        Creature.counter++
        setBody(DogBody(this, armatureBuilder))
        sprites = arrayOf("dog-05", "dog-06", "dog-07", "dog-08")
        scale = 0.2f
    }

    override fun doAdded() {
        super.doAdded()
        setSize(10.0f * Display.density(), 10.0f * Display.density())
    }

    override fun doTap(e: InteractionEvent) {
        drawSprite()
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
    }

    fun ensureBodyColor() {
        body.ensureColor()
    }

    companion object
}
