package animation

import rs.lib.mp.dragonBones.objects.Transform

/**
 * A bone of an armature definition: its name and its setup transform in armature space.
 */
class BoneData(val name: String) {
    /**
     * Bone.create reads this as the setup pose of each Bone built from the data.
     */
    val transform = Transform()
}
