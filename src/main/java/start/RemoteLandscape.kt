package start

import core.Platform
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import landscape.sky.SkyPart
import rs.lib.mp.RsError
import rs.lib.mp.file.FileSystem
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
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
    /** Why the landscape could not be had from the server: its load task fails with it. */
    var loadError: RsError? = null

    override fun doInit() {
        val sky = SkyPart(this)
        sky.add(LandscapePart("photo"))
        setRootPart(sky)
    }

    /**
     * A recorded loadError becomes a child task that fails with it, so the landscape's own load
     * fails too. This cast needs the base load task to be a CompositeTask.
     */
    override fun createLoadTask(): Task = super.createLoadTask().also { task ->
        loadError?.let { error -> (task as CompositeTask).add(object : Task() { override fun doStart() = errorFinish(error) }) }
    }
}

/**
 * Loads the remote landscape [id] the way the program does, from a landscape server that serves
 * [folder] on this machine: its manifest is checked against the local one, the one stored with the
 * landscape's files under `files.primary`. When none is stored or the server's is newer, its art (the
 * zip photo_1.zip) is downloaded and unpacked, and the server's manifest is stored; else the art loads
 * from the stored files. A failure is the landscape's [RemoteLandscape.loadError].
 */
fun loadRemoteLandscape(id: String, folder: String, context: LandscapeContext): Landscape {
    val server = LocalLandscapeServer(File(folder))
    server.start()
    LandscapeServer.setUrl(server.url)
    val landscape = RemoteLandscape()
    landscape.name = "RemoteLandscape"
    try {
        val info = LandscapeInfo(id).also { LandscapeInfoCollection.put(it) }
        landscape.bindContext(context, info)
        val shortId = LandscapeServer.parseShortId(id)
        val stored = File(FileSystem.getPrimaryPath(), "landscapes/$shortId")
        val storedManifest = File(stored, "landscape.ywlj")
        // A stored manifest with no "version" counts as version 1, as the server's does below.
        if (storedManifest.isFile) info.manifest.version = JsonUtil.getInt(Json.parseToJsonElement(storedManifest.readText()).jsonObject, "version", 1)
        val local = if (storedManifest.isFile) "local manifest version ${info.manifest.version}" else "no local manifest stored"
        val manifestTask = LandscapeManifestTask(id)
        // On failure, await has already set loadError. The landscape comes back unloaded, and
        // finally still stops the server.
        if (!await(manifestTask, landscape)) return landscape
        // Downloads when nothing is stored, or when the info was marked for redownload by the
        // manifest check.
        val download = info.isRedownloadPending || !storedManifest.isFile
        // The photo URL is resolved with an empty file name, and its trailing slash is cut off to
        // give the folder URL.
        val art = if (download) SpriteTreeDownloadTask(landscape, "photo", 1, LandscapeServer.resolvePhotoFileUrl(shortId, "").removeSuffix("/"), "landscapes/$shortId")
            else SpriteTreeDiskLoadTask(landscape.renderer, File(stored, "photo_1").path, 2)
        if (!await(art, landscape)) return landscape
        val manifest = (manifestTask.children.first() as JsonDownloadTask).getJsonObject()!!
        if (download) {
            // The server's manifest is stored only after the art has loaded. A failed download
            // leaves the old manifest, or none, so the next run tries again.
            storedManifest.writeText(manifest.toString())
            info.manifest.version = JsonUtil.getInt(manifest, "version", 1)
            info.isRedownloadPending = false
        }
        landscape.spriteTree = art.spriteTree
        // The header's title is the name of the manifest stored with the landscape.
        info.manifest.name = Json.parseToJsonElement(storedManifest.readText()).jsonObject["name"]?.jsonPrimitive?.contentOrNull
        println("remote landscape $id from ${server.url}: $local, " +
            "server version ${JsonUtil.getInt(manifest, "version", 1)}, ${if (download) "downloaded" else "loaded from $stored"}, requests ${server.requests}")
    } catch (e: NumberFormatException) {
        // An id with no short id to parse ends here as a load error, not as a thrown exception.
        landscape.loadError = RsError("id", "no short id in $id: ${e.message}")
    } finally {
        // Runs on every path, the early returns included.
        server.stop()
    }
    return landscape
}

/** Runs the task to its end; a failure becomes the landscape's load error. */
private fun await(task: Task, landscape: RemoteLandscape): Boolean {
    runToEnd(task)
    // Each awaited task overwrites loadError, so a success sets it back to null.
    landscape.loadError = task.error
    return task.isSuccess
}

/** Starts the task and runs the main thread until the task has finished. */
fun runToEnd(task: Task) {
    task.start()
    // This loop blocks the main thread, so its queue is pumped by hand. The 2 ms sleep keeps the
    // loop from spinning.
    while (task.isRunning) {
        Platform.getMainThread().processTasks()
        Thread.sleep(2)
    }
}
