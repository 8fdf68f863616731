/*
 * Draws a bus whose body and lower colors are chosen once, when it is constructed. In hippiMode,
 * initSymbol builds decoration symbols from actorsSpriteTree at five fixed spots, with a weighted
 * pick of the kind. It tints and rotates each one, adds it to the car and keeps it in decorations
 * so updateColors can apply the ambient transform. hippiMode also makes doHoot play its own
 * sounds. hippiMode has to be set before initSymbol; when it is false, decorations stays null and
 * updateColors stops after the base call.
 */
package app.town.car

import app.street.WelriVex
import random.Random
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import text.TextUtil
import util.RandomUtils
import java.util.ArrayList

class HippobusSymbol(welriVex: WelriVex): Car(welriVex,"HippobusSymbol") {
    companion object {
        private val hippoBodyColors = intArrayOf(14930368, 13877153, 10013927, 10014130)
        private val hippoLowColors = intArrayOf(5956604, 6918590, 10013927, 16548994, 15293532, 9817449, 16109202)
        private val flowerColors = intArrayOf(10542062, 10542062, 12632031, 16566309, 15778755, 16572453)
        private val paletteColors = intArrayOf(12632031, 16775622, 16566309, 10542062, 15778755, 16771372, 13560551, 16777215, 16777215)
        /**
         * The x and y offsets are multiplied by landscapeVectorScale*0.85, while scale is applied
         * as is. Example: with scale 1, spot (-44, -37) lands at (-37.4, -31.45).
         */
        private val decorationSpots = arrayOf<DecorPlacement>(
            DecorPlacement(-44f, -37f, 0.75f),
            DecorPlacement(-12f, -35f, 1f),
            DecorPlacement(19f, -34f, 0.65f),
            DecorPlacement(48f, -41f, 0.65f),
            DecorPlacement(72f, -31f, 0.57f)
        )
        private val decorationNames = arrayOf("HippoFlower", "HippoPacific", "HippoHeart")
        /**
         * Index-aligned with decorationNames, so HippoFlower carries weight 1 and the other two
         * carry 0.1 each.
         */
        private val decorationWeights = floatArrayOf(1f, 0.1f, 0.1f)
    }

    var hippiMode = false
    private var decorations: ArrayList<DisplayObject>? = null

    init {
        setLength(183f)
        setSmokePoint(87f,-33f)
        // An 80% roll gives a fixed body color with a random lower color; otherwise the lower
        // color matches the body.
        if (Random.nextDouble() < 0.8) {
            this.bodyColor = 14997960
            lowBodyColor = RandomUtils.pick(hippoLowColors)
        } else {
            bodyColor = RandomUtils.pick(hippoBodyColors)
            lowBodyColor = bodyColor
        }
        shadowType = ShadowType.CAR
    }

    override fun initSymbol() {
        if (!hippiMode) return
        val scale = landscapeVectorScale * 0.85f
        // A new list is created on every call, replacing the previous one.
        this.decorations = ArrayList()
        for (i in decorationSpots.indices) {
            // the last spot stays empty now and then
            if (i != 4 || Random.nextDouble() >= 0.2) {
                val decorationSpot = decorationSpots.get(i)
                val kind = RandomUtils.pickWeightedIndex(decorationWeights)
                val name = decorationNames.get(kind)
                val child = welriVex.actorsSpriteTree.buildSymbol(name)
                child.setX(decorationSpot.x * scale)
                child.setY(decorationSpot.y * scale)
                child.setScaleX((decorationSpot.scale))
                child.setScaleY((decorationSpot.scale))
                // Kind 0 gets three tinted layers and a full random turn. Kinds 1 and 2 get no
                // tint and a rotation between -1.0471976 and 1.0471976.
                if (kind != 1) {
                    if (kind != 2) {
                        // Assumes the flower symbol is a container with children color1, color2
                        // and color3.
                        val flower = child as DisplayObjectContainer
                        flower.getChildByName("color1").setColorLight(RandomUtils.pick(flowerColors))
                        flower.getChildByName("color2").setColorLight(RandomUtils.pick(paletteColors))
                        // color3 takes a palette color half the time and 16777215 otherwise.
                        flower.getChildByName("color3").setColorLight(if (Random.nextDouble() < 0.5) RandomUtils.pick(paletteColors) else 16777215)
                        // Degrees from 0 to 360 are converted to radians.
                        child.setRotation(((Random.nextDouble() * 360 * 3.141592653589793 / 180.0).toFloat()))
                    } else {
                        child.setRotation(RandomUtils.randomFloat(-1.0471976f, 1.0471976f))
                    }
                } else {
                    child.setRotation(RandomUtils.randomFloat(-1.0471976f, 1.0471976f))
                }
                // The field is a nullable var, so a checked local copy is taken before adding.
                val decorations = checkNotNull(this.decorations)
                decorations.add(child)
                addChild(child)
            }
        }
    }

    override fun doHoot() {
        if (hippiMode) {
            // The sound name is "hippi-" plus the formatted result of RandomUtils.randomInt(1, 4).
            playSoundAtVolume("hippi-" + TextUtil.formatInt(RandomUtils.randomInt(1, 4)), 1.0f)
        } else {
            super.doHoot()
        }
    }

    override fun updateColors() {
        super.updateColors()

        // This is null when hippiMode is off or initSymbol has not run, so only the base colors
        // update.
        val decorations = decorations ?: return
        for (i in decorations.indices) {
            val decoration = decorations[i]
            decoration.setColorTransform(ambientTransform)
        }
    }
}
