// Stands in for the comments server's sign-in: it issues commenter tokens, binds one to a phone
// account when the account's ID token checks out (with the account sign-in stand-in), and gives
// the profile of a bound token. All in memory.
package server

import account.AccountSignIn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class LocalCommentsServer : LoopbackServer() {
    /** Commenter token to account name; "" until the token is bound. */
    private val tokens = ConcurrentHashMap<String, String>()
    /** Account name to commenter hex. */
    private val commenters = ConcurrentHashMap<String, String>()

    init {
        handle("/api/commenter/token/new") { exchange ->
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = ""
            sendJson(exchange, buildJsonObject { put("token", token) })
        }
        handle("/api/oauth/idtoken/callback") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8)
            }
            val token = query["commenterToken"] ?: ""
            val account = AccountSignIn.accountOf(query["idToken"] ?: "")
            sendJson(exchange, when {
                !tokens.containsKey(token) -> failure("Unknown commenter token")
                account == null -> failure("ID token refused")
                else -> {
                    tokens[token] = account
                    commenters.putIfAbsent(account, UUID.randomUUID().toString().replace("-", "").take(16))
                    buildJsonObject { put("success", true) }
                }
            })
        }
        handle("/api/commenter/self") { exchange ->
            val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()) as JsonObject
            val account = tokens[(request["commenterToken"] as? JsonPrimitive)?.content]
            sendJson(exchange, if (account.isNullOrEmpty()) failure("Not signed in") else buildJsonObject {
                put("success", true)
                put("commenter", buildJsonObject {
                    put("commenterHex", commenters.getValue(account))
                    put("name", account)
                })
            })
        }
    }

    private fun failure(message: String) = buildJsonObject {
        put("success", false)
        put("message", message)
    }

    private fun sendJson(exchange: com.sun.net.httpserver.HttpExchange, json: JsonObject) {
        send(exchange, 200, json.toString().encodeToByteArray(), "application/json")
    }
}
