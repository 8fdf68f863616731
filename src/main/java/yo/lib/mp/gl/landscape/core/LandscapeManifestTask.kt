/*
 * Fetches a remote landscape's manifest JSON and compares its version with the locally stored
 * manifest. doInit rejects non-remote ids before any download. It then queues one
 * JsonDownloadTask, whose finish callback is a ManifestFinishListener. onManifestLoaded is the
 * entry point that hands a loaded manifest to the version check.
 */
package yo.lib.mp.gl.landscape.core

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.CompositeTask
import telemetry.Telemetry
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer

class LandscapeManifestTask(private val landscapeId: String) : CompositeTask() {
    override fun doInit() {
        super.doInit()
        if (!LandscapeInfo.Companion.isRemote(landscapeId)) {
            // The id is recorded before the throw so that the failing id appears with the
            // exception.
            Telemetry.putString("landscapeId", landscapeId)
            throw IllegalStateException("Only remote landscapes expected")
        }
        loadManifest()
    }

    private fun loadManifest() {
        val shortId = LandscapeServer.parseShortId(landscapeId)
        val url = LandscapeServer.resolvePhotoFileUrl(shortId, "landscape.ywlj")
        val task = JsonDownloadTask(url)
        task.onFinishCallback = ManifestFinishListener(task, this@LandscapeManifestTask)
        add(task, false, "successive")
    }

    // Marks the landscape for redownload when the server manifest is newer
    private fun checkManifestVersion(manifest: JsonObject) {
        // A manifest without "version" counts as 1. With a stored version of 1 and a server
        // version of 2, the landscape is marked; an equal or lower server version leaves it
        // untouched.
        val version = JsonUtil.getInt(manifest, "version", 1)
        // The landscape must already be in the collection, because a null lookup fails the cast.
        val landscapeInfo = LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
        if (landscapeInfo.getManifest().getVersion() < version) {
            landscapeInfo.setRedownloadPending(true)
            landscapeInfo.apply()
        }
    }

    companion object {
        fun onManifestLoaded(task: LandscapeManifestTask, manifest: JsonObject) {
            task.checkManifestVersion(manifest)
        }
    }
}
