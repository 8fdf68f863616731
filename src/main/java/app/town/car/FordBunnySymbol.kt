/*
 * Sets up a car whose body carries three egg sprites tied to eggs 8, 9 and 10 of the context's egg
 * hunt. The constructor fixes its size, body color and hoot sounds, and initSymbol gives each egg
 * a random shell and spot tint. doStageAdded shows the eggs only while the first one is unfound,
 * and a tap marks all three found and hides them, so the three eggs always act together.
 */
package app.town.car

import app.street.WelriVex
import random.Random
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent
import util.RandomUtils
import yo.lib.mp.model.landscape.eggHunt.Egg

class FordBunnySymbol(welriVex: WelriVex): Car(welriVex,"FordBunnySymbol") {
    companion object {
        /**
         * Pool for each egg's shell tint; every egg draws from it independently in initSymbol.
         */
        private val eggColors = intArrayOf(5151430, 5666019, 10447780, 7583082, 5478479, 16745576, 12277586, 13275060)
    }

    /**
     * Index i matches the sprite "egg(i+1)" under "body"; only eggs[0] is read for visibility.
     */
    private val eggs: Array<Egg>

    init {
        setLength(140f)
        setWheelRadius(14.1f)
        setSmokePoint(61f,-35f)
        this.bodyColor = RandomUtils.pick(CarColors.bodyColors)
        hootSounds = arrayOf("entertainer-01","entertainer-02","entertainer-03")
        eggs = arrayOf(
            context.eggHunt.getEgg(8),
            context.eggHunt.getEgg(9),
            context.eggHunt.getEgg(10)
        )
    }

    private fun setEggsVisible(value: Boolean) {
        // Assumes the body has exactly three container children named egg1 to egg3; if one is
        // missing, the cast fails.
        for (i in 0..2) {
            val egg = (container.getChildByName("body") as DisplayObjectContainer).getChildByName("egg" + (i + 1)) as DisplayObjectContainer
            egg.setVisible(value)
        }
    }

    override fun initSymbol() {
        super.initSymbol()
        for (i in 0..2) {
            var shellColor = RandomUtils.pick(eggColors)
            var spotColor = 15658734
            // Two independent 10% rolls. The first replaces the shell tint with a fixed one; the
            // second moves the shell tint to the spots and whitens the shell with 16777215. If
            // both hit, the spots get 14664192.
            if (Random.nextDouble() < 0.1) {
                shellColor = 14664192
            }
            if (Random.nextDouble() < 0.1) {
                spotColor = shellColor
                shellColor = 16777215
            }
            val egg = (container.getChildByName("body") as DisplayObjectContainer).getChildByName("egg" + (i + 1)) as DisplayObjectContainer
            egg.getChildByName("colorLayer").setColorLight(shellColor)
            egg.getChildByName("spots").setColorLight(spotColor)
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Checking only the first egg is enough, because doTap marks all three found at once.
        setEggsVisible(!eggs[0].isFound)
    }

    override fun doTap(e: InteractionEvent) {
        super.doTap(e)
        // The eggs are marked found before they are hidden, so a later doStageAdded keeps them
        // hidden.
        eggs.forEach { it.isFound = true }
        setEggsVisible(false)
    }
}
