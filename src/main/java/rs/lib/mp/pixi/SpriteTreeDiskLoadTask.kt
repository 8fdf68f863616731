package rs.lib.mp.pixi

import rs.lib.mp.RsError
import java.io.File

/** Loads a sprite tree from a folder on disk: the folder's data file `sprite_tree.json`. */
class SpriteTreeDiskLoadTask(
    renderer: MpPixiRenderer,
    val folderPath: String,
    retryCount: Int
) : SpriteTreeLoadTask(renderer, null, retryCount) {

    init {
        name = "SpriteTreeDiskLoadTask($folderPath)"
    }

    override fun doStart() {
        val file = File(folderPath, SpriteTree.FILE_NAME)
        spriteTree = try {
            SpriteTree.parse(folderPath, file.readText())
        } catch (e: Exception) {
            errorFinish(RsError("loadError", "Sprite tree not read: $file", e))
            return
        }
        // The base task has no path here, so it only runs the children. A failed read or parse has
        // already finished with an error.
        super.doStart()
    }
}
