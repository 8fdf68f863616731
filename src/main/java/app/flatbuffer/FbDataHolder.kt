package app.flatbuffer

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull

/**
 * Holds named values read from a data file or set by a loader: numbers by key.
 */
class FbDataHolder(val data: Map<String, Any?>) {
    /**
     * Loader numbers and JSON numbers both read. A missing key or null throws, and so does a
     * non-numeric primitive.
     */
    fun getFloat(key: String): Float = when (val value = data[key]) {
        is Number -> value.toFloat()
        is JsonPrimitive -> value.floatOrNull ?: throw IllegalStateException("Not a number: $key")
        else -> throw IllegalStateException("No value: $key")
    }
}
