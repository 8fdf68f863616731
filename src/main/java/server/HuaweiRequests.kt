package server

import java.net.URLEncoder

/**
 * The comments server's endpoints for the sign-in with a phone account's ID token. The server's
 * address is the setting `comments.server.url` (or [url]).
 */
object HuaweiRequests {
    /**
     * Read when the object is first used; a later change to the property has no effect, but url
     * itself may be set.
     */
    var url: String = System.getProperty("comments.server.url", "")

    fun commenterTokenUrl(): String = "$url/api/commenter/token/new"

    fun callbackUrl(commenterToken: String, idToken: String): String =
        "$url/api/oauth/idtoken/callback?commenterToken=${encode(commenterToken)}&idToken=${encode(idToken)}"

    fun commenterInfoUrl(): String = "$url/api/commenter/self"

    fun headers(): Map<String, String> = mapOf("Accept" to "application/json")

    /**
     * The tokens are form-encoded in UTF-8, so characters such as & or = cannot split the query.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)
}
