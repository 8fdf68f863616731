/*
 * Adds a SignPart for each nonzero entry of offsets, named by its 1-based position.
 */
package app.scenery

import signs.SignPart
import yo.lib.mp.gl.landscape.core.Creature

class Signs: Creature() {
    init {
        var index = 0
        for (offset in offsets) {
            // Counting before the skip keeps each name tied to its position, which gives sign2_mc
            // and sign5_mc to sign8_mc.
            index++
            if (offset == 0f) continue
            var name = "sign${index}_mc"
            val signPart = SignPart(name, offset)
            add(signPart)
        }
    }

    companion object {
        private val offsets = floatArrayOf(0f, 20f, 0f, 0f, 100f, 100f, 100f, 100f)

    }
}
