package cat

import creature.CreatureBody
import street.creature.BobbingCreature
import street.creature.StreetCreatureContext

/**
 * A street cat on the "cat" armature. Its display scale is its own scale times vectorScale; it walks
 * at its speed and speeds up from its base speed by its acceleration; its clip plays at its speed
 * times animationScale.
 */
class Cat(creatureContext: StreetCreatureContext) : BobbingCreature(creatureContext) {
    private var ownScale = 1f
    private var baseSpeed = 0f
    private var targetSpeed = 0f

    /** World units a millisecond per millisecond, by which the speed grows to its target. */
    @JvmField
    var acceleration = 0f

    var vectorScale = 1f
        set(value) {
            field = value
            // The display scale is ownScale times this, e.g. scale 2 and vectorScale 0.5 draw at
            // 1.
            super.setScale(ownScale * value)
        }

    var animationScale = 1f
        set(value) {
            field = value
            updateClipRate()
        }

    init {
        // The counter is shared by all cats, so names run cat-0, cat-1 and on.
        name = "cat-" + counter++
        attachBody(CreatureBody(this, creatureContext.armatureFactory.getBuilder("cat")))
    }

    /** Ready to walk: the profile armature at its scale. */
    fun setup() {
        body.selectArmature("Profile")
        super.setScale(ownScale * vectorScale)
    }

    fun getSkeleton(): CreatureBody = body

    override fun setScale(value: Float) {
        // Keeps the caller's scale apart so a later vectorScale change can reapply it.
        ownScale = value
        super.setScale(value * vectorScale)
    }

    override fun getScale(): Float = super.getScale()

    /** The speed it starts from; it then grows to the speed set by acceleration. */
    fun setBaseSpeed(speed: Float) {
        baseSpeed = speed
        applySpeed(speed)
    }

    fun setSpeed(speed: Float) {
        targetSpeed = speed
        // Slowing down, or any change with no acceleration, applies at once; speeding up is left
        // to tick.
        if (acceleration == 0f || getBaseScale() > speed) applySpeed(speed)
    }

    fun getSpeed(): Float = getBaseScale()

    private fun applySpeed(speed: Float) {
        setBaseScale(speed)
        updateSpeedX()
        updateSpeedZ()
        updateClipRate()
    }

    private fun updateClipRate() {
        // The clip plays faster as the cat walks faster.
        body.setScale(getBaseScale() * animationScale)
    }

    override fun tick(dt: Long) {
        if (isDisposed) return
        val speed = getBaseScale()
        if (speed < targetSpeed && acceleration > 0f) {
            // E.g. speed 0.1, acceleration 0.0001 and dt 100 give 0.11, never past the target.
            applySpeed(minOf(targetSpeed, speed + acceleration * dt))
        }
        if (body.isEnabled) body.advance(dt)
        super.tick(dt)
    }

    companion object {
        private var counter = 0
    }
}
