package yo.lib.mp.gl.landscape.core

import core.Platform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.awaitFinish
import server.LocalLandscapeServer
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import java.io.File

class SpriteTreeDownloadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: LocalLandscapeServer
    private lateinit var files: File
    private val landscape = Landscape()

    @Before
    fun startServer() {
        files = folder.newFolder("files")
        // Unpacked files go under files.primary. The After step clears it so later tests don't
        // write into this temp folder.
        System.setProperty("files.primary", files.path)
        // Served and unpacked files sit in separate folders, so a file found under files shows the
        // unpack happened.
        server = LocalLandscapeServer(folder.newFolder("served"))
        server.start()
        LandscapeServer.setUrl(server.url)
        val renderer = MpPixiRenderer()
        WeatherStage(renderer)
        landscape.bindContext(LandscapeContext(renderer), LandscapeInfo("http://landscape/5"))
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("files.primary")
    }

    private fun serveArt() {
        File(folder.root, "served/5/photo_1").mkdirs()
        // The folder name photo_1 matches the name "photo" and version 1 given to the task.
        File(folder.root, "served/5/photo_1/sprite_tree.json").writeText("""{"symbols": {"photo": {"w": 80, "h": 60}}}""")
    }

    private fun download() = SpriteTreeDownloadTask(landscape, "photo", 1, LandscapeServer.resolvePhotoFileUrl(5, ""), "landscapes/5")

    /**
     * Each request ending in .zip counts as one download of the art.
     */
    private fun zipRequests() = server.requests.count { it.endsWith(".zip") }

    @Test
    fun downloadsUnpacksAndLoadsTheTreeAndAFailedDownloadCanBeRetried() {
        val task = download()
        task.start()
        task.awaitFinish()
        // Nothing is served yet, so the first run fails. retry on the same task must then succeed.
        assertFalse(task.isSuccess)
        serveArt()
        task.retry()
        task.awaitFinish()
        assertTrue(task.isSuccess)
        // 80 is the symbol width from the served JSON.
        assertEquals(80f, task.spriteTree!!.buildSymbol("photo").width)
        // The tree is unpacked under files.primary at landscapes/5/photo_1.
        assertTrue(File(files, "landscapes/5/photo_1/sprite_tree.json").isFile)
    }

    @Test
    fun aSecondTaskForTheSameFileWaitsForTheFirst() {
        serveArt()
        val first = download()
        val second = download()
        first.start()
        second.start()
        // Main thread tasks are processed by hand here. The 2 ms sleep gives the server threads
        // time to answer.
        while (first.isRunning || second.isRunning) {
            // Before the first tree loads, at most one zip is fetched, so the second task never
            // downloads alongside the first.
            if (first.spriteTree == null) assertTrue(zipRequests() <= 1)
            Platform.getMainThread().processTasks()
            Thread.sleep(2)
        }
        assertTrue(first.isSuccess && second.isSuccess)
        assertNotNull(second.spriteTree)
        // The second task still fetches its own zip once the first ends, so two in all.
        assertEquals(2, zipRequests())
    }
}
