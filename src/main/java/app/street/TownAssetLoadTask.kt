package app.street

import app.armature.ArmatureFactory as ArmatureFactoryCollection
import app.armature.ArmatureFactoryLoadTask as ArmatureFactoryCollectionLoadTask
import rs.lib.mp.pixi.BaseSpriteTreeLoadTask
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.CompositeTask as GroupTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * Loads town assets as a group: a sprite tree of actor images and an armature collection of
 * people, cat and dog skeletons. After a successful finish, the sprite tree is handed to the
 * armature collection. Both child tasks are created in doInit, so the spriteTree and
 * armatureFactory getters are only usable after initialisation.
 */
class TownAssetLoadTask(private val context: LandscapeContext) : GroupTask() {
    private lateinit var spriteTreeLoadTask: BaseSpriteTreeLoadTask
    private lateinit var armatureFactoryCollectionLoadTask: ArmatureFactoryCollectionLoadTask
    val spriteTree: SpriteTree
        get() = spriteTreeLoadTask.spriteTree ?: error("Required value was null.")

    val armatureFactory: ArmatureFactoryCollection
        get() = armatureFactoryCollectionLoadTask.result

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // A failed group skips the hand-over, and the armature collection stays without a sprite
        // tree.
        if (!isSuccess) return
        armatureFactory.setSpriteTree(spriteTreeLoadTask.spriteTree ?: error("Required value was null."))
    }

    override fun doInit() {
        val spriteTreeLoadTask = SpriteTreeLoadTask(context.renderer, "landscape/share/town/actors", 2)
        add(spriteTreeLoadTask)
        this.spriteTreeLoadTask = spriteTreeLoadTask
        val armatureFactoryCollectionLoadTask = ArmatureFactoryCollectionLoadTask("landscape/share/town" + "/man")
        // People and dogs load at 0.28/0.75 (about 0.373); cats load at 0.4/0.75 (about 0.533).
        armatureFactoryCollectionLoadTask.addSkeletons(arrayOf("gentleman", "woman", "boy", "girl"), 0.28f / 0.75f)
        val animalsPath = "landscape/share/town" + "/animals"
        armatureFactoryCollectionLoadTask.addSkeletons(arrayOf("$animalsPath/cat"), 0.4f / 0.75f)
        armatureFactoryCollectionLoadTask.addSkeletons(arrayOf("$animalsPath/dog"), 0.28f / 0.75f)
        add(armatureFactoryCollectionLoadTask)
        // The armature task leaves the group once it finishes. Its result is still read through
        // the stored field.
        armatureFactoryCollectionLoadTask.onFinishCallback = object : Task.Callback {
            override fun onFinish(e: TaskEvent) {
                remove(armatureFactoryCollectionLoadTask)
            }
        }
        this.armatureFactoryCollectionLoadTask = armatureFactoryCollectionLoadTask
    }
}
