package parts

import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A picture in front of the scene (the art's symbol imageName), scaled, moved by the offsets and
 * stretched to the width, in the art of its season.
 */
class ForegroundLayer(name: String) : LandscapePart(name) {
    var imageName = name
    private var scale = 1f
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * NaN: the picture keeps its own width.
     */
    private var width = Float.NaN
    private var season: String? = null

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun setOffsetX(offsetX: Float) {
        this.offsetX = offsetX
    }

    fun setOffsetY(offsetY: Float) {
        this.offsetY = offsetY
    }

    fun setWidth(width: Float) {
        this.width = width
    }

    fun setSeason(season: String) {
        this.season = season
    }

    override fun doAttach() {
        setForeground(true)
        // The season's art is tried first ("imageName/season"), then the plain imageName; if
        // neither exists, nothing is added.
        val dob = buildDobForKeyOrNull(season?.let { "$imageName/$it" } ?: imageName) ?: buildDobForKeyOrNull(imageName) ?: return
        dob.setScale(scale)
        // The width is multiplied by the scale too, and it replaces the width that setScale gave.
        if (!width.isNaN()) dob.width = width * scale
        dob.x = offsetX
        dob.y = offsetY
        container.addChild(dob)
    }
}
