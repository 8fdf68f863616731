/*
 * Gives a dog's armature its coat colour. ensureColor picks one of two stored colours at random
 * the first time it runs and keeps it in colorValue, where -1 means none chosen yet.
 * createArmature mirrors every armature it builds horizontally and, for "Profile" only, tints the
 * body bone and the twelve leg-part bones with colorValue. So ensureColor has to run before the
 * profile armature is built, or those bones are passed -1.
 */
package dog

import app.armature.Armature
import app.armature.ArmatureBuilder
import creature.CreatureBody
import rs.lib.mp.pixi.DisplayObject
import util.RandomUtils

class DogBody(dog: Dog, armatureBuilder: ArmatureBuilder) : CreatureBody(dog, armatureBuilder) {
    @JvmField
    var colorValue: Int = -1

    private fun colorParts(armature: Armature) {
        colorPart(armature, "BodyAll")
        colorPart(armature, "L11")
        colorPart(armature, "L12")
        colorPart(armature, "L13")
        colorPart(armature, "L21")
        colorPart(armature, "L22")
        colorPart(armature, "L23")
        colorPart(armature, "L31")
        colorPart(armature, "L32")
        colorPart(armature, "L33")
        colorPart(armature, "L41")
        colorPart(armature, "L42")
        colorPart(armature, "L43")
    }

    private fun colorPart(
        armature: Armature,
        name: String,
    ) {
        val part = armature.requireBone(name).display as DisplayObject
        part.setColorLight(colorValue)
    }

    override fun createArmature(name: String): Armature {
        val armature = armatureBuilder.createArmature(name)
        armature.display.scaleX *= -1
        if (name == "Profile") {
            colorParts(armature)
        }
        return armature
    }

    /**
     * A colour already held is kept, including one written directly into colorValue, so repeated
     * calls never re-roll it.
     */
    fun ensureColor() {
        if (colorValue != -1) {
            return
        }
        colorValue = RandomUtils.pick(loadColors()).value
    }

    companion object {
        // Two ids are taken from this counter when the class is loaded; they are not read anywhere.
        private var idCounter = 0
        private val firstId = idCounter++
        private val secondId = idCounter++

        private val colorsLazy: Lazy<Array<DogColor>> = lazy {
            arrayOf<DogColor>(
                DogColor(0xEEEEEE),
                DogColor(0x303030),
            )
        }

        /**
         * The array is built on first use and then shared by every DogBody.
         */
        private fun loadColors(): Array<DogColor> = colorsLazy.value
    }
}
