/*
 * On start, reads the asset's text, parses it as a JSON object into an armature and finishes the
 * task; a missing resource finishes it with a load error instead.
 */
package app.flatbuffer

import app.assets.AssetPath
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.RsError
import rs.lib.mp.dragonBones.fb.MpFbArmature
import rs.lib.mp.task.Task

/**
 * Reads one skeleton data file; the parameters set on it travel with the result.
 */
class FbArmatureLoadTask(val path: AssetPath) : Task() {
    private val parameters = HashMap<String, Any?>()
    private var armature: MpFbArmature? = null

    fun setParameter(key: String, value: Any?) {
        parameters[key] = value
    }

    /**
     * Each holder wraps this same map, so setParameter calls made later also show in holders taken
     * earlier.
     */
    fun getHolder(): FbDataHolder = FbDataHolder(parameters)

    fun getArmature(): MpFbArmature? = armature

    override fun doStart() {
        val text = path.readText()
        if (text == null) {
            errorFinish(RsError("loadError", "Skeleton not found: $path"))
            return
        }
        armature = MpFbArmature(Json.parseToJsonElement(text) as JsonObject)
        done()
    }
}
