package collections

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Maps made from pairs, and a JSON object's entries as a map that can be changed. */
object MapUtils {
    fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(*pairs)

    fun toMutableMap(json: JsonObject): MutableMap<String, JsonElement> = json.toMutableMap()
}
