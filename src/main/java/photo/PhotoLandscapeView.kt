package photo

import core.Platform
import image.ImageBytes
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * The view of a photo landscape: it shows the photo, as a placeholder of its size and mean colour,
 * and keeps the photo's sky mask (one byte a pixel, not 0 where the sky is).
 */
class PhotoLandscapeView(landscape: Landscape) : LandscapeView(landscape) {
    private var mask: ImageBytes? = null
    private var photoLoadTask: Task? = null

    fun getMask(): ImageBytes? = mask

    /** The task that loads the photo, while it runs. */
    fun getPhotoLoadTask(): Task? = photoLoadTask

    /** Loads the photo on the next turn of the main thread, as the photo's decoder hands it over. */
    fun createPhotoLoadTask(photo: ImageBytes, mask: ImageBytes?): Task {
        val task = object : Task() {
            override fun doStart() {
                // done is called only inside the posted block, so the task finishes after the
                // sprite is added.
                Platform.getMainThread().post {
                    // A placeholder texture of the photo's size, filled with its mean colour.
                    val sprite = Sprite(Texture("photo", photo.width.toFloat(), photo.height.toFloat(), photo.meanColor()))
                    sprite.name = "photo"
                    getContent().addChild(sprite)
                    // The mask is set in the same turn as the sprite, before done.
                    this@PhotoLandscapeView.mask = mask
                    done()
                }
            }
        }
        // The task is cleared when it finishes, so getPhotoLoadTask returns null afterwards.
        task.onFinishSignal.add { photoLoadTask = null }
        photoLoadTask = task
        return task
    }
}
