package app.station

import parts.StaticLandscapePart

/** The board with the station's name on the building; its letters are lit at night. */
class NameBoard(path: String, distance: Float) : StaticLandscapePart(path, distance) {
    init {
        // The letters lit at night are in the "light" layer.
        setLightLayer("light")
    }
}
