/*
 * Adds five Lantern parts, lantern1_mc to lantern5_mc, each given 400f.
 */
package app.scenery

import yo.lib.mp.gl.landscape.core.Creature

class Lanterns: Creature("lanterns_mc") {

    init {
        for (i in 1..5) {
            val name = "lantern${i}_mc"
            add(Lantern(400f, name))
        }
    }
}
