package app.commenter

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/** A request to the comments server: it carries the commenter's token. */
open class BaseRequest {
    var commenterToken: String = ""

    /**
     * Subclasses add their fields on top. A token never set is sent as an empty string.
     */
    open fun toJson(): JsonObject {
        val map = mutableMapOf<String, JsonElement>()
        JsonUtil.putString(map, "commenterToken", commenterToken)
        return JsonObject(map)
    }
}
