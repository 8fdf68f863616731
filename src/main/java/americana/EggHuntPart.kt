/*
 * Adds two egg-hunt eggs to the scene by taking the views named "welriVex" and "secondLine" from
 * the landscape container. Each egg is inserted at the index of a named child, the street's shadow
 * or a second-line house, so it sits just before that child in the child list. Both eggs use
 * welriVex coordinates, 0.65 of the vector scale and distance 225.
 */
package americana

import egghunt.EggView
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapePart

class EggHuntPart : LandscapePart() {

    override fun doAttach() {
        val landscape = context
        val eggHuntModel = landscape.eggHunt
        val vectorScale = vectorScale
        val welriVexView = container.getChildByName("welriVex") as DisplayObjectContainer
        val welriVexShadow = welriVexView.getChildByNameOrNull("shadow")
        // Inserting at this index moves the shadow up one slot, so the egg comes before it among
        // the children.
        val index = welriVexView.children.indexOf(welriVexShadow)
        val egg = eggHuntModel.getEgg(11)
        val eggView = EggView(egg, view)
        eggView.place(welriVexView, 570.35f, 1078.7f)
        // Shared by both eggs so they appear the same size.
        val eggScale = vectorScale * 0.65f
        eggView.scale = eggScale
        eggView.rotation = -1.5707964f
        eggView.distance = 225f
        welriVexView.addChildAt(eggView, index)

        //egg 2
        val secondLineView = container.getChildByName("secondLine") as DisplayObjectContainer
        val secondLineHouse = secondLineView.getChildByNameOrNull("second_line_house_2")
        val index2 = secondLineView.children.indexOf(secondLineHouse)
        val egg2 = eggHuntModel.getEgg(12)
        val eggView2 = EggView(egg2, view)
        eggView2.name = "egg2"
        // Placed using welriVex coordinates but added to secondLine, so the position is taken
        // relative to the street layer.
        eggView2.place(welriVexView, 385.15f, 926.4f)
        eggView2.scale = eggScale
        eggView2.distance = 225f
        secondLineView.addChildAt(eggView2, index2)
    }

    override fun doDetach() {

    }

}
