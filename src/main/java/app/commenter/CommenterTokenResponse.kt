package app.commenter

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The comments server's answer to a token request: the new commenter token, if any. */
class CommenterTokenResponse(val token: String?) {
    companion object {
        /**
         * A missing, non-primitive or JSON null token gives null.
         */
        fun parse(json: JsonObject): CommenterTokenResponse =
            CommenterTokenResponse((json["token"] as? JsonPrimitive)?.contentOrNull)
    }
}
