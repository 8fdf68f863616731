package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

/** Reading and writing values of JSON objects; a missing or mistyped value reads as the default. */
object JsonUtil {
    /**
     * A fraction such as 2.5, a number outside Int range or a JSON null reads as the default.
     */
    fun getInt(json: JsonObject, key: String, default: Int): Int =
        (json[key] as? JsonPrimitive)?.intOrNull ?: default

    /**
     * Only true or false content reads as a boolean; any other value gives the default.
     */
    fun getBoolean(json: JsonObject, key: String, default: Boolean): Boolean =
        (json[key] as? JsonPrimitive)?.booleanOrNull ?: default

    /**
     * Null when the key is absent; a JSON null value comes back as JsonNull, not null.
     */
    fun findElement(json: JsonObject, key: String): JsonElement? = json[key]

    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String) {
        map[key] = JsonPrimitive(value)
    }
}
