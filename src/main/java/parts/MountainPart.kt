package parts

/**
 * A far mountain range of the landscape's art at its distance; stretched to the width, it spans
 * the scene from edge to edge whatever its width.
 */
class MountainPart(name: String, distance: Float) : StaticLandscapePart(name, distance) {
    var stretchToWidth = false

    override fun doAttach() {
        super.doAttach()
        doLayout()
    }

    override fun doLayout() {
        // While the scene has no width yet, the range keeps its own width.
        if (stretchToWidth && view.scene.width > 0f) container.width = view.scene.width
    }
}
