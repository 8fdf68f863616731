package moroz

import street.creature.StreetCreatureContext
import welrivex.man.Man
import yo.lib.mp.gl.landscape.core.MotionLayer

/**
 * A festive walker of the new-year season (moroz or claus, by its behaviour), in a gentleman's body.
 * Its resource names are the phrases it laughs with.
 */
class Moroz(context: StreetCreatureContext) : Man(context, "gentleman") {
    /** Where it is drawn. */
    class Appearance {
        @JvmField
        var layer: MotionLayer? = null
    }

    @JvmField
    val appearance = Appearance()

    var resourceNames: Array<String> = emptyArray()
        set(value) {
            field = value
            laughSounds = value
            hasLaughs = value.isNotEmpty()
        }

    init {
        name = "moroz-" + name
    }
}
