package app.sky

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.pixi.Container
import skymodel.SkyModel
import skymodel.SkyModelDelta
import skyview.SkyLayer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The sky of a landscape with the layers drawn over its dome (clouds, planes): made by createLayers
 * when the part attaches, they lie in the view's content over the sphere view, span the landscape's
 * width and its height down to the horizon level (the manifest's, else the landscape's height),
 * follow the sky model that follows the landscape context, and play when the landscape plays.
 */
class Sky(private val createLayers: (Sky) -> List<SkyLayer>) : LandscapePart("sky") {
    private var model: SkyModel? = null
    private val layers = mutableListOf<SkyLayer>()

    /**
     * Throws until doAttach has made the model.
     */
    fun getModel(): SkyModel = checkNotNull(model) { "Sky is not attached" }

    fun getLayers(): List<SkyLayer> = layers

    /** The layers go into the view's content, over the sphere view. */
    override fun doCreateContainer(parentContainer: Container): Container = parentContainer

    /**
     * The list is cleared after disposing, so a later attach starts from no layers.
     */
    override fun doDisposeContainer(container: Container) {
        layers.forEach { it.dispose() }
        layers.clear()
    }

    override fun doAttach() {
        // The model comes first, so layers built by createLayers can already read getModel.
        model = SkyModel(context)
        createLayers(this).forEach {
            layers.add(it)
            container.addChild(it)
        }
    }

    override fun doLayout() {
        val width = landscape.getLandscapeWidth()
        var height = landscape.getLandscapeHeight()
        // A size of -1 is not known yet; layout waits for a later pass.
        if (width == -1f || height == -1f) return
        val horizonLevel = getLandscapeInfo().manifest.horizonLevel
        // A horizon level of -1 means the manifest sets none. For example, a landscape 1000 high
        // with horizonLevel 600 gets layers 600 high.
        if (horizonLevel != -1f) height = horizonLevel
        getModel().getGradient().height = height
        for (layer in layers) {
            layer.setSize(width, height)
            layer.onVisibilityChanged(landscape.isVisible)
        }
    }

    override fun doPlay(play: Boolean) {
        layers.forEach { it.onPlayChanged(play) }
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // The model is updated before the event goes out, so layers read the new state.
        getModel().update()
        val event = DeltaEvent(SkyModelDelta(delta))
        layers.forEach { it.onModelDelta(event) }
    }
}
