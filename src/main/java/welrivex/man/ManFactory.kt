package welrivex.man

import random.Random
import street.creature.StreetCreatureContext

/**
 * Makes the men of a street: by type (the kind follows the type: 6 and 4 are grown-ups, 3 and 1
 * any of the four kinds) or by the kind's name. isType tells a man's type.
 */
class ManFactory(private val context: StreetCreatureContext) {
    private var disposed = false

    fun create(type: Int): Man {
        val kind = when (type) {
            // Types 4, 5 and 6 are grown-ups: half gentlemen, half women.
            4, 5, 6 -> if (Random.nextFloat() < 0.5f) "gentleman" else "woman"
            else -> KINDS[(Random.nextFloat() * KINDS.size).toInt().coerceAtMost(KINDS.size - 1)]
        }
        val man = createNamed(kind)
        // Set after making, so his init runs with type 0.
        man.type = type
        return man
    }

    fun createMan(type: Int): Man = create(type)

    fun createByType(type: Int): Man = create(type)

    fun createDefault(): Man = create(1)

    /**
     * Kinds not listed give a plain Man of that kind.
     */
    fun createNamed(kind: String): Man = when (kind) {
        "woman" -> WomanActor(context)
        "gentleman" -> GentlemanActor(context)
        "moroz" -> moroz.Moroz(context)
        "boy", "girl" -> SmallMan(context, kind)
        else -> Man(context, kind)
    }

    fun createManById(kind: String): Man = createNamed(kind)

    fun getMan(kind: String): Man = createNamed(kind)

    fun dispose() {
        disposed = true
    }

    companion object {
        private val KINDS = arrayOf("gentleman", "woman", "boy", "girl")

        @JvmStatic
        fun isType(man: Man, type: Int): Boolean = man.type == type

        @JvmStatic
        fun has(man: Man, type: Int): Boolean = isType(man, type)

        /**
         * A new factory on each call, used only to make this one man.
         */
        @JvmStatic
        fun create(context: StreetCreatureContext, kind: String): Man = ManFactory(context).createNamed(kind)
    }
}
