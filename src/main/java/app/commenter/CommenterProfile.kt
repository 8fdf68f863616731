package app.commenter

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class CommenterProfile {
    var commenterToken: String = ""

    var name: String = ""

    /**
     * Both values go in as JSON string primitives, so the JSON holds them quoted and escaped rather
     * than as raw text.
     */
    fun toJson(): JsonObject {
        val map = mapOf(
            "commenterToken" to JsonPrimitive(commenterToken),
            "name" to JsonPrimitive(name),
        )
        return JsonObject(map)
    }
}
