package start

import org.junit.Assert.assertTrue
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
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
    while (task.isRunning) renderer.frame(40)
    assertTrue(task.isSuccess)
    return landscape
}

/** A tap is for the topmost thing hit: all but the target stop taking taps, so nothing drawn over it (a passer, the postbox) takes a test's tap. */
fun takesTapsAlone(target: DisplayObject) {
    fun quiet(d: DisplayObject) {
        if (d === target) return
        d.isInteractive = false
        if (d is DisplayObjectContainer) d.children.forEach { quiet(it) }
    }
    quiet(target.stage!!)
}
