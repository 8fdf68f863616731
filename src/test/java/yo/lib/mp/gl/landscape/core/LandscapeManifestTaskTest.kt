package yo.lib.mp.gl.landscape.core

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import rs.lib.mp.task.awaitFinish
import server.LocalLandscapeServer
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import java.io.File

class LandscapeManifestTaskTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: LocalLandscapeServer

    @Before
    fun startServer() {
        server = LocalLandscapeServer(folder.root)
        server.start()
        // Landscape requests go to the local server over this test's temp folder.
        LandscapeServer.setUrl(server.url)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Serves a manifest with serverVersion for shortId, then runs the task on a landscape whose
     * local manifest has localVersion.
     */
    private fun check(shortId: Int, localVersion: Int, serverVersion: Int): LandscapeInfo {
        File(folder.root, "$shortId").mkdirs()
        File(folder.root, "$shortId/landscape.ywlj").writeText("""{"version": $serverVersion}""")
        val info = LandscapeInfo("http://landscape/$shortId")
        info.manifest.version = localVersion
        LandscapeInfoCollection.put(info)
        // awaitFinish blocks until the task ends, so the result is set when read.
        LandscapeManifestTask(info.id).apply { start(); awaitFinish() }
        return info
    }

    @Test
    fun aNewerServerVersionMarksTheLandscapeForRedownloadAndSavesIt() {
        val newer = check(1, 1, 2)
        assertTrue(newer.isRedownloadPending)
        // One save, for the redownload mark.
        assertEquals(1, newer.applyCount)
        // An equal or older server version neither marks nor saves.
        for (older in listOf(check(2, 2, 2), check(3, 3, 2))) {
            assertFalse(older.isRedownloadPending)
            assertEquals(0, older.applyCount)
        }
        // "sky" was never put in LandscapeInfoCollection, so start throws.
        assertThrows(IllegalStateException::class.java) { LandscapeManifestTask("sky").start() }
    }
}
