package street.creature

import app.street.WelriVex
import creature.CreatureContext

class StreetCreatureContext : CreatureContext {
    val view get() = welriVex.view

    val welriVex: WelriVex

    constructor(welriVex: WelriVex) {
        this.welriVex = welriVex
        setView(welriVex.view)
        setLandscape(welriVex.landscape)
        // Throws at construction when welriVex has no armatureFactory, so a context is never built
        // with that slot empty.
        armatureFactory = welriVex.armatureFactory ?: throw IllegalStateException("Required value was null.")
    }
}
