package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.Container

/**
 * The layer over a landscape view's content where moving things that belong to no part are shown
 * (a street's passers-by that left their road); it goes with dispose.
 */
class MotionLayer(view: LandscapeView) {
    /**
     * Added on creation, so it draws over the content's earlier children and under later ones.
     */
    val container = Container("motionLayer")

    init {
        view.getContent().addChild(container)
    }

    /** Clears what moves on it. */
    fun reset() {
        // Only the children go; the layer stays in the content.
        container.removeChildren()
    }

    fun dispose() {
        container.dispose()
    }
}
