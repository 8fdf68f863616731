package app.station

import parts.StaticLandscapePart

/** The road's crossing over the rails in front of the station, with its lit signal lamps. */
class RoadCrossing : StaticLandscapePart("roadCrossing", 170f) {
    init {
        // The signal lamps lit at night are in the "light" layer.
        setLightLayer("light")
    }
}
