package start

import core.Platform
import landscape.sky.SkyPart
import rs.lib.mp.task.CompositeTask
import server.LocalLandscapeServer
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeManifestTask
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.SpriteTreeDownloadTask
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import java.io.File

/** A landscape of the landscape server: the sky, and the symbol "photo" of its downloaded art. */
class RemoteLandscape : Landscape() {
    override fun doInit() {
        val sky = SkyPart(this)
        sky.add(PhotoPart())
        setRootPart(sky)
    }

    private class PhotoPart : LandscapePart("photo") {
        override fun doAttach() {
            container.addChild(landscape.spriteTree.buildSymbol("photo"))
        }
    }
}

/**
 * Loads the remote landscape [id] the way the program does, from a landscape server that serves
 * [folder] on this machine: its manifest is checked against the local one, then its art (the zip
 * photo_1.zip) is downloaded, unpacked and loaded.
 */
fun loadRemoteLandscape(id: String, folder: String, context: LandscapeContext): Landscape {
    val server = LocalLandscapeServer(File(folder))
    server.start()
    LandscapeServer.setUrl(server.url)
    try {
        val info = LandscapeInfoCollection.getOrNull(id) ?: LandscapeInfo(id).also { LandscapeInfoCollection.put(it) }
        val landscape = RemoteLandscape()
        landscape.name = "RemoteLandscape"
        landscape.bindContext(context, info)
        val shortId = LandscapeServer.parseShortId(id)
        val dirUrl = LandscapeServer.resolvePhotoFileUrl(shortId, "").removeSuffix("/")
        val art = SpriteTreeDownloadTask(landscape, "photo", 1, dirUrl, "landscapes/$shortId")
        val task = CompositeTask()
        task.add(LandscapeManifestTask(id))
        task.add(art)
        task.start()
        while (task.isRunning) {
            Platform.getMainThread().processTasks()
            Thread.sleep(2)
        }
        check(task.isSuccess) { "remote landscape $id not loaded: ${task.error}" }
        landscape.spriteTree = art.spriteTree
        println("remote landscape $id from ${server.url}: local manifest version ${info.manifest.version}, " +
            "redownload pending ${info.isRedownloadPending}, art ${server.requests}")
        return landscape
    } finally {
        server.stop()
    }
}
