// Stands in for the phone vendor's account SDK: an account signs in and gets an ID token; the
// comments server stand-in asks whose a token is. Tokens live in memory.
package account

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object AccountSignIn {
    private val accounts = ConcurrentHashMap<String, String>()

    fun signIn(accountName: String): String {
        val idToken = UUID.randomUUID().toString()
        accounts[idToken] = accountName
        return idToken
    }

    fun accountOf(idToken: String): String? = accounts[idToken]
}
