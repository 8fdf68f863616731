package json

import kotlinx.serialization.json.JsonPrimitive

/** A string as a JSON string value (written quoted and escaped). */
object StringEncoder {
    fun encode(value: String): JsonPrimitive = JsonPrimitive(value)
}
