package creature

import app.armature.ArmatureSwitcher as ArmatureBody
import app.armature.ArmatureBuilder as ArmatureFactory
import app.armature.Armature
import geom.Vector3

/**
 * The creature's own container is handed to the armature body, and the body then renames that
 * container to "body".
 */
open class CreatureBody(creature: Creature, armatureFactory: ArmatureFactory) : ArmatureBody(creature.container) {
    protected var colorTransform = Vector3()

    init {
        initArmature(armatureFactory)
        creature.container.name = "body"
    }

    override fun createArmature(name: String): Armature = armatureFactory.createArmature(name)

    /** Plays the clips at the pace of a walk of that speed: 0.05 units a millisecond is their own pace. */
    fun applyAnimationSpeed(speed: Float) = setScale(speed / 0.05f)

    companion object {
    }

}
