/*
 * Builds a creature with seven SnowHouseLine children: tree1 to tree5 with snow enabled after
 * being added, and fir1 and fir2 left unchanged.
 */
package app.landscape.town

import yo.lib.mp.gl.landscape.core.Creature

class TreeLandscape : Creature() {

    init {
        for (i in 0.until(5)) {
            val line = SnowHouseLine("tree" + (i + 1))
            add(line)
            line.setSnowEnabled(true)
        }
        for (i in 0.until(2)) {
            add(SnowHouseLine("fir" + (i + 1)))
        }
    }

    companion object
}
