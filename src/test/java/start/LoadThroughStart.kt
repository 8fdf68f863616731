package start

import org.junit.Assert.assertTrue
import rs.lib.mp.gl.actor.ActorBase
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Rectangle
import stage.WeatherStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape

/** Builds the landscape of the id as the start does, on the stage's landscape layer, and loads it. */
fun loadThroughStart(id: String, context: LandscapeContext, stage: WeatherStage, renderer: MpPixiRenderer): Landscape {
    val landscape = landscapes.getValue(id)(context)
    stage.layers.landscape.addChild(landscape.view)
    landscape.init()
    landscape.setSize(800f, 600f)
    val task = landscape.createLoadTask()
    task.start()
    // Each frame steps 40 ms, so 25 frames make a second. The loop has no frame limit and runs
    // until the load task stops.
    while (task.isRunning) renderer.frame(40)
    assertTrue(task.isSuccess)
    return landscape
}

/** A tap is for the topmost thing hit: all but the target stop taking taps, so nothing drawn over it (a passer, the postbox) takes a test's tap. */
fun takesTapsAlone(target: DisplayObject) {
    fun quiet(d: DisplayObject) {
        // Returning here leaves the target and everything under it able to take taps.
        if (d === target) return
        d.isInteractive = false
        if (d is DisplayObjectContainer) d.children.forEach { quiet(it) }
    }
    // Starting at the stage root silences every branch, including those above and beside the
    // target. A target not on a stage fails here.
    quiet(target.stage!!)
}

/** How many of 7 x 7 points over the target's drawn box on the stage lie in no shape of the art drawn after it (actors pass by). */
fun uncoveredPoints(target: DisplayObjectContainer): Int {
    // Each shape drawn after the target, as its parent and its box there.
    val over = ArrayList<Pair<DisplayObjectContainer, Rectangle>>()
    var passed = false
    fun walk(d: DisplayObject) {
        if (!d.isVisible || d.alpha == 0f) return
        // Actors are skipped whole, whether drawn before or after the target, so passers never
        // count as cover.
        if (d === target) passed = true
        else if (d is ActorBase) return
        else if (d is DisplayObjectContainer) d.children.forEach { walk(it) }
        else if (passed) over.add(d.parent!! to DisplayBounds.compute(d.parent!!) { it === d })
    }
    walk(target.stage!!)
    val box = DisplayBounds.compute(target)
    // This samples the centres of a 7 x 7 grid. For example, i = 0 gives (x + width/14, y +
    // height/14) and i = 48 gives (x + 13/14 width, y + 13/14 height). Each point goes to stage
    // coordinates, then into each covering shape's parent.
    return (0 until 49).count { i ->
        val point = target.localToGlobal(PixiPoint(box.x + (i % 7 + .5f) * box.width / 7, box.y + (i / 7 + .5f) * box.height / 7))
        over.none { (parent, shape) -> parent.globalToLocal(point).let { shape.contains(it.x, it.y) } }
    }
}
