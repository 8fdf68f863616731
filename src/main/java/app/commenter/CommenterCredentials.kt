/*
 * Holds a commenter's token and hex and writes both, via JsonUtil, into a JSON object under the
 * keys commenterHex and commenterToken.
 */
package app.commenter

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class CommenterCredentials {
    var commenterToken: String = ""

    var commenterHex: String = ""

    fun toJson(): JsonObject {
        val map = mutableMapOf<String, JsonElement>()
        JsonUtil.putString(map, "commenterHex", commenterHex)
        JsonUtil.putString(map, "commenterToken", commenterToken)
        return JsonObject(map)
    }
}
