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
        // Throws at construction when welriVex has no roadsLoader, so a context is never built
        // with that slot empty.
        armatureFactory = welriVex.roadsLoader ?: throw IllegalStateException("Required value was null.")
    }
}
