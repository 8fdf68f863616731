package app.station

import app.armature.ArmatureFactory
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
    private var collection: ArmatureFactory? = null

    init {
        name = "TrainCollectionPreloadTask"
        add(spriteTreeLoadTask)
    }

    fun getSpriteSheet(): SpriteTree? = spriteTreeLoadTask.spriteTree

    /** The armatures of the trains, built over their art. */
    fun getCollection(): ArmatureFactory {
        return collection ?: ArmatureFactory(getSpriteSheet()).also { collection = it }
    }

    companion object {
        const val PATH = "landscape/share/train"
    }
}
