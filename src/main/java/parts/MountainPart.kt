package parts

/**
 * A far mountain range of the landscape's art at its distance; stretched to the width, it spans
 * the view from edge to edge whatever the view's width.
 */
class MountainPart(name: String, distance: Float) : StaticLandscapePart(name, distance) {
    var stretchToWidth = false

    override fun doAttach() {
        super.doAttach()
        doLayout()
    }

    override fun doLayout() {
        if (stretchToWidth && view.width > 0f) container.width = view.width
    }
}
