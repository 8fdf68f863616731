package app.landscape.editor

import rs.lib.mp.task.Task

/** Fits the host's sky mask to the source photo, pixel for pixel, for the landscape to be made with. */
class MaskApplyTask(private val host: PageHost) : Task() {
    override fun doStart() {
        val mask = host.getMask()
        val image = host.sourceImage()
        // Only a mask whose size differs is replaced. With no mask or no photo, nothing changes.
        if (mask != null && image != null && (mask.width != image.width || mask.height != image.height)) {
            host.setMask(mask.resized(image.width, image.height))
        }
        done()
    }
}
