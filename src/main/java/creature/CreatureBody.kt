package creature

import app.armature.ArmatureSwitcher
import app.armature.ArmatureBuilder
import app.armature.Armature
import geom.Vector3

/**
 * The creature's own container is handed to the armature body, and the body then renames that
 * container to "body".
 */
open class CreatureBody(creature: Creature, armatureBuilder: ArmatureBuilder) : ArmatureSwitcher(creature.container) {
    protected var colorTransform = Vector3()

    init {
        initArmature(armatureBuilder)
        creature.container.name = "body"
    }

    override fun createArmature(name: String): Armature = armatureBuilder.createArmature(name)

    /** Plays the clips at the pace of a walk of that speed: 0.05 units a millisecond is their own pace. */
    fun applyAnimationSpeed(speed: Float) = setScale(speed / 0.05f)

    companion object {
    }

}
