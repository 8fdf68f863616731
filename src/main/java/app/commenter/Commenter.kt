/*
 * Builds a commenter from the comments server's JSON, reading each field only where it is a
 * primitive.
 */
package app.commenter

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A commenter of the comments server: its id (hex) and its name. */
class Commenter {
    var commenterHex: String = ""
    var name: String = ""

    companion object {
        fun fromJson(json: JsonElement): Commenter {
            val commenter = Commenter()
            // Input that is not an object yields a commenter whose fields keep their defaults.
            val obj = json as? JsonObject ?: return commenter
            (obj["commenterHex"] as? JsonPrimitive)?.let { commenter.commenterHex = it.content }
            (obj["name"] as? JsonPrimitive)?.let { commenter.name = it.content }
            return commenter
        }
    }
}
