package creature

import armature.ArmatureBody
import armature.ArmatureFactory
import math.Vector3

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

    companion object {
    }

}
