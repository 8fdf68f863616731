package start

import app.landscape.editor.HorizonLevelPage
import app.landscape.editor.PageHost
import app.landscape.editor.PanAndCropPage
import app.landscape.editor.SkyCutoutTask
import cutout.SkyCutoutController
import image.ImageBytes
import photo.PhotoLandscape
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File

/**
 * Opens the landscape editor on a photo landscape made from the image file, whose transparent pixels
 * are its sky, and starts its steps: the sky cutout (answered by cutout: a mask image file, "back",
 * or null for no mask), the horizon level, then pan and crop.
 */
fun openEditor(stage: WeatherStage, context: LandscapeContext, image: File, cutout: String?): PageHost {
    val photo = ImageBytes.read(image)
    // The host starts with the mask from the image's transparent pixels. The factory builds a
    // photo landscape from whatever info and mask the host gives it.
    val host = PageHost(LandscapeInfo("photo/" + image.name), photo, photo.skyMask(), SkyCutoutController(cutout)) { info, mask ->
        PhotoLandscape(context, info, photo, mask)
    }
    // The host view is sized to the stage before it is added and opened.
    host.view().setSize(stage.getStageWidth(), stage.getStageHeight())
    stage.layers.ui.addChild(host.view())
    host.open(listOf(SkyCutoutTask(), HorizonLevelPage(), PanAndCropPage()))
    return host
}

/** Runs the editor's steps over the seconds: the horizon level for a third, with a drag of its bubble, then pan and crop. */
fun runEditor(options: Options): Int {
    val image = options.image ?: return 2.also { System.err.println("the editor needs --image <image file>") }
    // "back" is no file, and listOfNotNull drops a missing cutout, so only real paths are checked.
    val missing = listOfNotNull(image, options.cutout?.takeIf { it != "back" }).firstOrNull { !File(it).isFile }
    if (missing != null) return 2.also { System.err.println("can't read the file $missing") }
    val (renderer, stage, context) = startStage(options)
    val host = openEditor(stage, context, File(image), options.cutout)
    var left = false
    // Leaving the editor ends the frame loop.
    host.onFinish.add { left = true }
    fun show(moment: String) {
        val info = host.landscape().info
        println("-- $moment: step ${host.currentStep()?.javaClass?.simpleName ?: "none (editor left)"}, title ${host.getTitle()}, " +
            "horizon level ${info.manifest.defaultView.horizonLevel}, mask ${host.getMask()?.let { "${it.width}x${it.height}" }}")
        print(describe(host.landscape(), stage))
    }
    // Frames are 40 ms, so 10 seconds give 250, and the loop runs over 0..250.
    val frames = options.seconds * 1000 / 40L
    for (frame in 0..frames) {
        if (left) break
        when (frame) {
            5L -> show("t=0.2s")
            // when takes the first match. When frames/3 is 5 (frames 15 to 17), frame 5 prints and
            // the drag is skipped.
            frames / 3 -> (host.view().getChildByNameOrNull("horizon_bubble") as? Sprite)?.let { bubble ->
                println("-- dragging the horizon bubble from y ${bubble.y} up by 40")
                bubble.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_DOWN, bubble.x, bubble.y, true))
                bubble.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_MOVE, bubble.x, bubble.y - 40f, true))
                bubble.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_UP, bubble.x, bubble.y - 40f, true))
            }
            // The state is printed before next, so it shows the dragged level while still on the
            // horizon page.
            frames / 3 + 5 -> show("dragged").also { host.next() }
            frames / 3 + 10 -> show("next page")
            frames -> host.next()
        }
        renderer.frame(40)
    }
    // This runs as well after the editor is left early.
    show("end")
    renderer.dispose()
    return 0
}
