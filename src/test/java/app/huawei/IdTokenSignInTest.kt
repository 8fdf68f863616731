/*
 * Runs the start code's sign-in command in-process and checks its exit code and output. `start`
 * sends both System.out and System.err into one buffer and restores them in `finally`. A plain
 * sign-in must print a 32-hex-digit token, the name and a 16-hex-digit hex; a malformed ID token
 * must exit with 1 and the refusal message.
 */
package app.huawei

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.run
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class IdTokenSignInTest {
    /** The start's exit code and what it printed, out and err. */
    private fun start(vararg args: String): Pair<Int, String> {
        val out = ByteArrayOutputStream()
        val (oldOut, oldErr) = System.out to System.err
        System.setOut(PrintStream(out))
        System.setErr(PrintStream(out))
        try {
            return run(args.toList()) to out.toString()
        } finally {
            System.setOut(oldOut)
            System.setErr(oldErr)
        }
    }

    @Test
    fun signsInWithTheIdTokenAndFetchesTheCommenterProfile() {
        val (code, out) = start("sign-in", "Ann")
        assertEquals(0, code)
        // The output is the failure message, so a mismatch shows what was printed.
        assertTrue(out, Regex("commenter token [0-9a-f]{32}, name Ann, hex [0-9a-f]{16}").containsMatchIn(out))
    }

    @Test
    fun aRefusedIdTokenFailsTheTask() {
        val (code, out) = start("sign-in", "--id-token", "not a token")
        assertEquals(1, code)
        assertTrue(out, out.contains("sign-in failed: error: ID token refused"))
    }
}
