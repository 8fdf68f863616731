/*
 * Puts egg 6 of the context's egg hunt into the "secondLine" container as an EggView at a fixed
 * spot, scaled by the landscape's vector scale.
 */
package app.landscape.town

import egghunt.EggView
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapePart

class EggHuntPart : LandscapePart() {
    override fun doAttach() {
        val model = context.eggHunt
        val scale = vectorScale
        val container = container.getChildByName("secondLine") as DisplayObjectContainer
        val egg = model.getEgg(6)
        val view = EggView(egg, view)
        view.place(container, 679.85f, 850.6f)
        view.setScale(.65f * scale)
        view.distance = 310f
        // Index 0 draws the egg behind every other child of that container.
        container.addChildAt(view, 0)
    }

    override fun doDetach() {
    }
}
