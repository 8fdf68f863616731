package photo

import image.ImageBytes
import landscape.sky.SkyPart
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape made from the user's photo and its sky mask: the sky behind, the photo in front of it.
 * Its size is the photo's, in pixels; the manifest tells it too.
 */
class PhotoLandscape(
    context: LandscapeContext,
    info: LandscapeInfo,
    private val photo: ImageBytes,
    private val mask: ImageBytes?,
) : Landscape() {
    private val viewController = ViewController()

    init {
        name = "PhotoLandscape"
        // The manifest takes the photo's size in pixels, whatever it held before.
        info.manifest.width = photo.width.toFloat()
        info.manifest.height = photo.height.toFloat()
        bindContext(context, info)
        // The main view is set before applyInfo and setSize run.
        setMainView(PhotoLandscapeView(this))
        applyInfo(info)
        setSize(photo.width.toFloat(), photo.height.toFloat())
    }

    override fun doInit() {
        setRootPart(SkyPart(this))
    }

    /** Loads the sky, then the photo. */
    override fun createLoadTask(): Task {
        // The cast throws if the base load task is not a CompositeTask; the photo task is added
        // after the sky's.
        val task = super.createLoadTask() as CompositeTask
        // The view is the PhotoLandscapeView set in init.
        task.add((view as PhotoLandscapeView).createPhotoLoadTask(photo, mask))
        return task
    }

    fun getViewController(): ViewController = viewController

    /**
     * An inner class, so it returns the landscape's view at the time of the call.
     */
    inner class ViewController {
        fun getView(): LandscapeView = view
    }
}
