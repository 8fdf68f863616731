package start

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape for parts that no landscape of their own holds: the part made by createRoot is its
 * root, and the art at artPath (a sprite-tree data folder of the resources) is its art.
 */
class PlainLandscape(
    name: String,
    artPath: String,
    context: LandscapeContext,
    private val createRoot: () -> LandscapePart
) : Landscape() {
    init {
        this.name = name
        spriteTreePath = artPath
        // The same info goes to bindContext and then to applyInfo. Binding comes first, as in
        // loadRemoteLandscape.
        val info = LandscapeInfo(name)
        bindContext(context, info)
        applyInfo(info)
    }

    /**
     * The root is made in doInit rather than in the constructor, so createRoot runs when the
     * landscape initialises, not when it is built.
     */
    override fun doInit() {
        setRootPart(createRoot())
    }
}
