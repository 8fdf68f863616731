package yo.lib.mp.gl.landscape.core

import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

/** Hands a downloaded manifest to its manifest task; a failed download hands nothing. */
class ManifestFinishListener(
    private val task: JsonDownloadTask,
    private val owner: LandscapeManifestTask
) : Task.Callback {
    override fun onFinish(event: TaskEvent) {
        // A failed download may still carry a body, so a non-null manifest is not enough.
        val manifest = task.getJsonObject() ?: return
        if (task.isSuccess) {
            LandscapeManifestTask.onManifestLoaded(owner, manifest)
        }
    }
}
