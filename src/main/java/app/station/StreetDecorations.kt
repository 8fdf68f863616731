package app.station

import parts.StaticLandscapePart

/** The decorations hung over the station street when the host enables decorations; they glow at night. */
class StreetDecorations : StaticLandscapePart("streetDecorations", 170f) {
    init {
        // The parts that glow at night are in the "light" layer.
        setLightLayer("light")
    }
}
