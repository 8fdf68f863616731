package app.commenter

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import rs.lib.mp.json.JsonUtil

/** The comments server's answer to the sign-in callback: success, or a message saying why not. */
class HuaweiCallbackResponse(val success: Boolean, val message: String?) {
    companion object {
        /**
         * A missing success counts as failure. The message is null when it is absent or JSON null.
         */
        fun parse(json: JsonObject): HuaweiCallbackResponse = HuaweiCallbackResponse(
            JsonUtil.getBoolean(json, "success", false),
            (json["message"] as? JsonPrimitive)?.contentOrNull
        )
    }
}
