/*
 * Keeps parsed skeleton data by name and lazily creates one ArmatureBuilder per name on first
 * request, all sharing one SpriteTree. Builders are disposed without their data, and the data
 * itself is disposed only by reset or dispose.
 */
package app.armature

import animation.ArmatureData
import rs.lib.mp.pixi.SpriteTree

class ArmatureFactory(private var spriteTree: SpriteTree?) {
    private val builders = HashMap<String, ArmatureBuilder>()
    private val skeletonDataMap = HashMap<String, ArmatureData>()

    private fun clearBuilders() {
        for (entry in builders.entries) {
            entry.value.dispose(false)
        }
        builders.clear()
    }

    fun putSkeletonData(name: String, data: ArmatureData) {
        skeletonDataMap.put(name, data)
    }

    /**
     * Disposes current object.
     */
    fun reset() {
        clearBuilders()
        for (entry in skeletonDataMap.entries) {
            entry.value.dispose()
        }
    }

    /**
     * Returns skeleton builder by the given prefix name.
     */
    fun dispose() = reset()

    fun getBuilder(prefix: String): ArmatureBuilder {
        var result = builders.get(prefix)
        if (result == null) {
            result = ArmatureBuilder()
            // Throws IllegalStateException when there is no sprite tree or no skeleton data under
            // prefix, and nothing is cached in that case.
            result.spriteTree = checkNotNull(spriteTree)
            result.namePrefix = prefix
            result.skeletonData = checkNotNull(skeletonDataMap.get(prefix))
            builders.put(prefix, result)
        }
        return result
    }

    fun setSpriteTree(spriteTree: SpriteTree?) {
        // Existing builders still hold the old tree, so they are dropped here and rebuilt from the
        // new tree on the next getBuilder.
        clearBuilders()
        this.spriteTree = spriteTree
    }
}
