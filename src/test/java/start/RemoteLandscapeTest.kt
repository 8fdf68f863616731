/*
 * Checks that the start downloads a landscape only when the server's manifest version is newer
 * than the one stored locally. The start helper runs the landscape URL for one second against a
 * local server folder, checks for exit code 0 and returns everything printed. The test points
 * files.primary at a temporary folder, so the manifest stored by one start is still there for the
 * next one, and clears the property at the end.
 */
package start

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

class RemoteLandscapeTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Sends System.out to an in-memory stream so the start's report can be searched; the finally
     * puts the old stream back even when the exit-code assertion fails.
     */
    private fun start(server: File): String {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out))
        try {
            assertEquals(0, run(listOf("http://landscape/7", "1", "--server", server.path)))
        } finally {
            System.setOut(old)
        }
        return out.toString()
    }

    @Test
    fun theStoredManifestDecidesWhetherTheStartDownloadsAgain() {
        val server = folder.newFolder("server")
        // The fixture server is copied into a temporary folder so the test can overwrite its
        // manifest without changing the resources.
        File("src/test/resources/landscape-server").copyRecursively(server)
        System.setProperty("files.primary", folder.newFolder("files").path)
        try {
            val first = start(server)
            assertTrue(first.contains("no local manifest stored, server version 2, downloaded, requests [7/landscape.ywlj, 7/photo_1.zip]"))
            // One photo symbol at each of the three moments printed.
            assertEquals(3, first.split("Container \"photo\" at (0.0, 0.0) size 800.0 x 450.0").size - 1)
            // Nothing changed on the server, so the stored version 2 matches the server's 2 and
            // the landscape is loaded from local storage.
            assertTrue(start(server).contains("local manifest version 2, server version 2, loaded from"))
            // Version 3 on the server is now newer than the stored 2, so the next start downloads
            // again and the one after it loads version 3 locally.
            File(server, "7/landscape.ywlj").writeText("""{"version": 3}""")
            assertTrue(start(server).contains("local manifest version 2, server version 3, downloaded, requests [7/landscape.ywlj, 7/photo_1.zip]"))
            assertTrue(start(server).contains("local manifest version 3, server version 3, loaded from"))
        } finally {
            System.clearProperty("files.primary")
        }
    }
}
