/*
 * Builds the garland lights as child LightPart objects when the part is constructed, all at
 * distance 225. There are three groups, one per name list, and each group has its own style
 * number; the first two groups also get their own threshold and speed.
 */
package app.landscape.town

import app.lighting.LightPart
import yo.lib.mp.gl.landscape.core.LandscapePart

class GarlandPart() : LandscapePart() {

    companion object {
        /**
         * Each name in these lists becomes one LightPart, so adding a name here adds a light to
         * its group.
         */
        private val lampNames = arrayOf<String>("GarlandLamps", "GarlandHouse3");
        private val houseNames = arrayOf("GarlandHouse2", "GarlandFineFood");
        private val treeNames = arrayOf<String>("GarlandTree4", "GarlandTree5");
    }


    init {
        for (lampName in lampNames) {
            val light = LightPart(lampName)
            light.setDistance(225f)
            // Only the lamp group sets a period; the other groups leave it unset.
            light.period = 2000
            light.threshold = 0.3f
            light.speed = 0.5f
            light.setStyle(
                1
            )
            add(light)
        }
        for (houseName in houseNames) {
            val light = LightPart(houseName)
            light.setDistance(225f)
            light.setStyle(
                4
            )
            light.threshold = 0.2f
            light.speed = 0.5f
            add(light)
        }
        // Tree lights set only distance and style.
        for (treeName in treeNames) {
            val light = LightPart(treeName)
            light.setDistance(225f)
            light.setStyle(
                2
            )
            add(light)
        }
    }

}
