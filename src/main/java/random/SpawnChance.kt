package random

import provider.ValueProvider

/** An entry of a weighted pick: its weight, and what it makes when it is drawn. */
class SpawnChance(@JvmField val weight: Float, private val provider: ValueProvider) {
    /**
     * Runs the provider on every call, not once.
     */
    fun create(): Any = provider.run()
}
