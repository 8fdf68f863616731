/*
 * Reads a commenter reply: the commenter object is parsed only when its key is present, or else
 * stays null, and success defaults to true when the key is missing.
 */
package app.commenter

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class CommenterResponse {
    var commenter: Commenter? = null
    var success: Boolean = true

    companion object {
        fun fromJson(json: JsonObject): CommenterResponse {
            val response = CommenterResponse()
            val commenterJson = JsonUtil.findElement(json, "commenter")
            if (commenterJson != null) {
                response.commenter = Commenter.fromJson(commenterJson)
            }
            response.success = JsonUtil.getBoolean(json, "success", true)

            return response
        }
    }
}
