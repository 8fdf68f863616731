/*
 * Runs the sky cutout controller on the host's source image and applies the returned mask. Going
 * back calls host.goBack, a null mask cancels, and otherwise MaskApplyTask runs; when it finishes
 * while this task still runs, the landscape is marked reload-pending, reloaded, and this task is
 * cancelled.
 */
package app.landscape.editor

import cutout.SkyCutoutController
import image.ImageBytes
import core.Logger
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class SkyCutoutTask : ManagedTask() {
    override fun onStop() {
    }

    override fun onStart() {
        // A missing source image throws before the controller is opened.
        val imageBytes = host.sourceImage() ?: throw IllegalStateException("Required value was null.")
        host.controller().skyCutout()
            .open(imageBytes) { action: SkyCutoutController.Action, maskByteArray: ImageBytes? ->
                Logger.info("skyCutout maskByteArray.ok: " + (maskByteArray != null) + ", action=" + action)
                if (action == SkyCutoutController.Action.BACK) {
                    host.goBack()
                    return@open
                }
                if (maskByteArray == null) {
                    cancel()
                    return@open
                }
                host.setMask(maskByteArray)
                val task: Task = MaskApplyTask(host)
                task.setOnFinishCallbackFun { it ->
                    if (!this.isRunning) {
                        return@setOnFinishCallbackFun
                    }
                    LandscapeInfoCollection.get(host.landscapeId()).setReloadPending(true)
                    host.reloadLandscape(host.landscapeId())
                    cancel()
                }
                task.start()
            }
    }
}
