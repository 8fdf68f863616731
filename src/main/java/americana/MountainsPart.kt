/*
 * Adds two stretched mountain subparts, named mountain1 and mountain2, at distances 8000 and
 * 15000.
 */
package americana

import parts.MountainPart
import yo.lib.mp.gl.landscape.core.LandscapePart

class MountainsPart() : LandscapePart("mountains") {

    companion object {
        private val mountainDistances = floatArrayOf(8000f, 15000f)
    }

    init {
        var index = 0
        for (distance in mountainDistances) {
            // Incremented before use, so the names are numbered from 1.
            index++
            val part = MountainPart("mountain$index", distance)
            part.stretchToWidth = true
            add(part)
        }
    }
}
