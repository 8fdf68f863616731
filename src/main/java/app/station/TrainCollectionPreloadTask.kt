package app.station

import app.armature.ArmatureFactory
import app.armature.ArmatureFactoryLoadTask
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.CompositeTask
import yo.lib.mp.gl.landscape.core.Landscape

/**
 * Loads the art of the trains (locomotives, carriages, goods cars and their cargo) for the
 * landscape, before the trains part attaches.
 */
class TrainCollectionPreloadTask(landscape: Landscape) : CompositeTask() {
    private val spriteTreeLoadTask = SpriteTreeLoadTask(landscape.context.renderer, PATH)
    /**
     * Sprites and armatures load from the same PATH.
     */
    private val armatureLoadTask = ArmatureFactoryLoadTask(PATH)
    private var collection: ArmatureFactory? = null

    init {
        name = "TrainCollectionPreloadTask"
        add(spriteTreeLoadTask)
        // Only the "locomotive" skeleton is loaded, at scale 1; TrainFactory builds its "engine"
        // from it.
        armatureLoadTask.addSkeletons(arrayOf("locomotive"), 1f)
        add(armatureLoadTask)
    }

    fun getSpriteSheet(): SpriteTree? = spriteTreeLoadTask.spriteTree

    /** The armatures of the trains (the steam engine's "locomotive"), built over their art. */
    fun getCollection(): ArmatureFactory {
        // Read only after the task has loaded. The sprite tree is set on first use, and the same
        // factory is returned afterwards.
        return collection ?: armatureLoadTask.result.also {
            it.setSpriteTree(getSpriteSheet())
            collection = it
        }
    }

    companion object {
        const val PATH = "landscape/share/train"
    }
}
