/*
 * Checks the JSON written by CommenterCredentials, CommenterProfile and ParentHexRequest. In these
 * cases keys come out in alphabetical order and quotes inside a name are escaped. A
 * ParentHexRequest with no parentHex set writes "root".
 */
package app.commenter

import org.junit.Assert.assertEquals
import org.junit.Test

class CommenterJsonTest {
    @Test
    fun credentialsProfilesAndRequestsWriteTheirFields() {
        val credentials = CommenterCredentials().apply {
            commenterToken = "t1"
            commenterHex = "ab"
        }
        assertEquals("""{"commenterHex":"ab","commenterToken":"t1"}""", credentials.toJson().toString())
        val profile = CommenterProfile().apply {
            commenterToken = "t1"
            name = "Ann \"A\""
        }
        assertEquals("""{"commenterToken":"t1","name":"Ann \"A\""}""", profile.toJson().toString())
        val request = ParentHexRequest().apply { commenterToken = "t1" }
        assertEquals("""{"commenterToken":"t1","parentHex":"root"}""", request.toJson().toString())
    }
}
