package extra

import app.street.WelriVex
import creature.WalkBehavior
import street.creature.BobbingCreature
import welrivex.man.WomanBody
import kotlin.math.abs

/**
 * The companion of a woman out for a walk: a second woman who walks beside her at her speed and goes
 * away with her. She is no man of the crowd.
 */
class WomanActor(welriVex: WelriVex) : BobbingCreature(welriVex.creatureContext) {
    override val body: WomanBody
        get() = requireBody() as WomanBody

    init {
        // The counter is shared by every companion, so each one gets a distinct name: companion-0,
        // companion-1 and so on.
        name = "companion-" + counter++
        attachBody(WomanBody(this, welriVex.creatureContext.armatureFactory.getBuilder("woman")))
    }

    fun setup() {
        body.selectArmature("Profile")
        setSize(20f * landscapeVectorScale, 60f * landscapeVectorScale)
    }

    /** Walks on the way she faces, at the speed her vx gives. */
    fun start() {
        // Keeps the speed but takes the sign of her facing, so a vx of -3 with directionSign 1
        // becomes 3.
        vx = abs(vx) * directionSign
        runScript(WalkBehavior(this))
    }

    override fun tick(dt: Long) {
        if (isDisposed) return
        // The armature advances only while enabled, but the creature itself still ticks.
        if (body.isEnabled) body.advance(dt)
        super.tick(dt)
    }

    companion object {
        private var counter = 0
    }
}
