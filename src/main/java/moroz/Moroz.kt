package moroz

import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import street.creature.StreetCreatureContext
import welrivex.man.Man
import welrivex.man.ManDescriptor
import welrivex.man.ManState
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

    /**
     * Setting the names also sets the laugh sounds. An empty array turns laughing off.
     */
    var resourceNames: Array<String> = emptyArray()
        set(value) {
            field = value
            laughSounds = value
            hasLaughs = value.isNotEmpty()
        }

    init {
        // Prefixed once, at construction, to the name Man has given.
        name = "moroz-" + name
    }

    /** Dressed by its behaviour: every side's body wears the coat of a moroz or of a claus. */
    override fun prepare() {
        super.prepare()
        // A behaviour that is not a descriptor dresses as a moroz.
        val state = behavior as? ManDescriptor ?: ManState.MOROZ_STATE
        // Only the claus state gets the first coat; every other state wears the second.
        val coat = if (state === ManState.CLAUS_STATE) 0xD32F2F else 0xB0202A
        for (side in arrayOf("Profile", "Front", "Back")) {
            // A side without a Body bone, or whose sprite is not a Sprite, is skipped.
            val sprite = body.getArmature(side).findBone("Body")?.sprite as? Sprite ?: continue
            // The new texture keeps the old size, so the body's layout holds.
            sprite.texture = Texture(state.name + "/coat", sprite.texture.width, sprite.texture.height, coat)
        }
    }
}
