package parts

/**
 * A strip of ground from the near distance to the far one, tinted as at its middle; filling the
 * width, it spans the scene from edge to edge.
 */
class GroundPart(name: String, nearDistance: Float, farDistance: Float) :
    StaticLandscapePart(name, (nearDistance + farDistance) / 2f) {
    var fillWidth = false
    /** A flat ground is drawn without a slope. */
    var flat = false

    override fun doAttach() {
        super.doAttach()
        doLayout()
    }

    override fun doLayout() {
        // While the scene has no width yet, the ground keeps its own width.
        if (fillWidth && view.scene.width > 0f) container.width = view.scene.width
    }
}
