package app.flatbuffer

import app.assets.AssetPath

/**
 * Creates the load tasks of skeleton data files.
 */
object FbArmatureLoader {
    fun load(path: AssetPath, type: String): FbArmatureLoadTask {
        val task = FbArmatureLoadTask(path)
        // The name is the type, a space, then the path.
        task.name = "$type $path"
        return task
    }
}
