package landscape

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A small landscape shown as a widget: its art is the sprite tree at `path`, and its parts are added
 * to one root part at the widget's distance. On init it declares its weights in the context.
 */
open class LandscapeWidget(path: String, distance: Float) : Landscape() {
    private val root = LandscapePart()

    init {
        spriteTreePath = path
        // The distance is set at construction; the root becomes the landscape's root part only in
        // doInit.
        root.setDistance(distance)
    }

    fun add(part: LandscapePart) {
        root.add(part)
    }

    fun landscapeContext(): LandscapeContext = context

    open fun addWeights() {
    }

    override fun doInit() {
        setRootPart(root)
        // Runs after the root is set, so overrides of addWeights see it in place.
        addWeights()
    }
}
