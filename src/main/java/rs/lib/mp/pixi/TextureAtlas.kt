package rs.lib.mp.pixi

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonPrimitive

/**
 * Textures by name, read from the data file `atlas.json` of a resource folder: `{"name": {"w", "h",
 * "color"}}`, where a frame sequence is a list of such textures. Missing art is a plain placeholder.
 */
class TextureAtlas(val path: String) {
    private val textures = hashMapOf<String, List<Texture>>()

    init {
        val stream = TextureAtlas::class.java.classLoader.getResourceAsStream("$path/atlas.json")
            ?: throw IllegalStateException("Texture atlas not found: $path")
        // A root that isn't an object fails with a ClassCastException.
        val root = Json.parseToJsonElement(stream.use { it.readBytes().decodeToString() }) as JsonObject
        for ((name, value) in root) {
            // A single object is a one-frame sequence, so getTexture and getFrames treat both
            // forms alike.
            val nodes = if (value is JsonArray) value.map { it as JsonObject } else listOf(value as JsonObject)
            // List frames are named by index, e.g. "walk/0" and "walk/1"; a single texture keeps
            // its plain name. A missing w, h or color throws while the atlas is built.
            textures[name] = nodes.mapIndexed { i, node ->
                Texture(if (value is JsonArray) "$name/$i" else name, node["w"]!!.jsonPrimitive.float,
                    node["h"]!!.jsonPrimitive.float, (node["color"] as JsonPrimitive).content.removePrefix("#").toInt(16))
            }
        }
    }

    /**
     * The first frame. An empty list throws NoSuchElementException.
     */
    fun getTexture(name: String): Texture = getFrames(name).first()

    fun createSprite(name: String): Sprite = Sprite(getTexture(name)).also { it.name = name }

    fun getFrames(name: String): List<Texture> = textures[name] ?: throw IllegalStateException("Texture not found: $name in $path")
}
