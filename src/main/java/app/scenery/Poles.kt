package app.scenery

import yo.lib.mp.gl.landscape.core.Creature

class Poles: Creature("poles_mc") {
    init {
        // pole parts are numbered from 2 to 5
        for (i in 2..5) {
            // Names run pole2_mc to pole5_mc; there is no pole1_mc.
            val name = "pole${i}_mc"
            add(Pole(400f, name))
        }
    }
}
