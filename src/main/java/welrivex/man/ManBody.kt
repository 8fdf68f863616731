package welrivex.man

import app.armature.Armature
import app.armature.ArmatureBuilder
import creature.Creature
import creature.CreatureBody
import util.WeightedChoice

/**
 * A man's body: his armatures (profile, front, back, sit), his skin colour and the clothes of his
 * variant, which a chooser picks when he is prepared.
 */
open class ManBody(creature: Creature, builder: ArmatureBuilder) : CreatureBody(creature, builder) {
    @JvmField
    var skinColor = DEFAULT_SKIN
    @JvmField
    var hasHat = false
    @JvmField
    var hasScarf = false
    /** The tint of his clothes, -1 for none. */
    @JvmField
    var colorTint = -1
    @JvmField
    var variant = 0
    /**
     * Null until set; without a chooser the variant stays as it is, 0 unless set.
     */
    private var variantChooser: WeightedChoice<Int>? = null

    fun setVariantChooser(chooser: WeightedChoice<Int>) {
        variantChooser = chooser
    }

    /** Picks his variant where a chooser is set. */
    fun chooseVariant() {
        val chooser = variantChooser ?: return
        variant = chooser.choose()
    }

    /** Back to plain clothes: no hat, no scarf, no tint. */
    fun resetState() {
        // Skin colour and variant are kept.
        hasHat = false
        hasScarf = false
        colorTint = -1
    }

    /** Sitting leaned back (on a bike's seat): only the sport variant does. */
    fun isLeaning(): Boolean = variant == GentlemanBody.sportVariant

    fun getArmature(name: String): Armature = getOrCreateArmature(name)

    /** The armature shown now. */
    fun getBody(): Armature = requireArmature()

    /** Shows the armature of that name (Profile, Front, Back, Sit). */
    fun setProfile(name: String): Armature? = selectArmature(name)

    /** Back to the start pose: the shown armature's clip is dropped. */
    fun reset() {
        // Nothing happens when no armature is shown or it has no animation.
        armature?.animation?.reset()
    }

    /** Plays his clips on his ticks (they tell their ends), or stops them. */
    fun setPlaying(playing: Boolean) {
        // This flag gates body.advance in Man.tick, so clips move on his ticks only while it is
        // set.
        isEnabled = playing
        if (playing) play() else stop()
    }

    /** Switches his body to the armature of the kind ("Bike" on a bike). */
    fun setBodyType(name: String) {
        selectArmature(name)
    }

    /** The track his armature plays. */
    fun setVariant(name: String) {
        setTrackName(name)
    }

    /** Takes the riding pose: his armature plays its track on his ticks. */
    fun applyBikePose() {
        setPlaying(true)
    }

    companion object {
        const val DEFAULT_SKIN = 0xE0B090
    }
}

/**
 * Variant numbers for a gentleman's chooser; isLeaning checks the sport one.
 */
class GentlemanBody(creature: Creature, builder: ArmatureBuilder) : ManBody(creature, builder) {
    companion object {
        const val classicVariant = 1
        const val sportVariant = 2
        const val formalVariant = 3
    }
}

/**
 * Variant numbers for a woman's chooser.
 */
class WomanBody(creature: Creature, builder: ArmatureBuilder) : ManBody(creature, builder) {
    companion object {
        const val casualVariant = 1
        const val elegantVariant = 2
    }
}
