package start

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class RemoteLandscapeTest {
    @Test
    fun theStartLoadsARemoteLandscapeFromTheLocalServer() {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out))
        val code = try {
            run(listOf("http://landscape/7", "1", "--server", "src/test/resources/landscape-server"))
        } finally {
            System.setOut(old)
        }
        assertEquals(0, code)
        assertTrue(out.toString().contains("redownload pending true, art [7/landscape.ywlj, 7/photo_1.zip]"))
        assertTrue(out.toString().contains("Container \"photo\" at (0.0, 0.0) size 800.0 x 450.0"))
    }
}
