package random

/** An entry of a weighted pick: its weight, and what it makes when it is drawn. */
class SpawnChance(@JvmField val weight: Float, private val provider: () -> Any) {
    fun create(): Any = provider()
}
