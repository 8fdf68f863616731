package rs.lib.mp.pixi

import rs.lib.mp.RsError
import rs.lib.mp.task.CompositeTask

/** The base of the tasks that load a sprite tree. */
typealias BaseSpriteTreeLoadTask = SpriteTreeLoadTask

/**
 * Loads a sprite tree. With a path, it reads the tree's data file from the program's resources
 * (the art that ships with the main code); subclasses that load it otherwise set spriteTree
 * themselves. The retry count is how often a failed load may be tried again, for the subclasses
 * that retry.
 */
open class SpriteTreeLoadTask @JvmOverloads constructor(
    val renderer: MpPixiRenderer,
    val path: String? = null,
    retryCount: Int = 0
) : CompositeTask() {
    var spriteTree: SpriteTree? = null

    init {
        name = "SpriteTreeLoadTask($path)"
    }

    override fun doStart() {
        val path = path
        // A tree already set by a subclass is kept. Without a path, nothing is read.
        if (path != null && spriteTree == null) {
            val stream = SpriteTreeLoadTask::class.java.classLoader.getResourceAsStream("$path/${SpriteTree.FILE_NAME}")
            if (stream == null) {
                errorFinish(RsError("loadError", "Sprite tree not found: $path"))
                return
            }
            spriteTree = SpriteTree.parse(path, stream.use { it.readBytes().decodeToString() })
        }
        // Runs the children. With none, the task finishes with success at once.
        super.doStart()
    }
}
