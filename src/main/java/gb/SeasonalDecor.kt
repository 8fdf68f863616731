package gb

import app.street.Street
import app.welrivex.americana.AmericanaWelriVex
import houseline.HouseSlot
import parts.StaticLandscapePart

/** A piece of the street's decor, drawn from the art symbol of its name at the group's distance; it can be hidden. */
open class DecorPart(name: String) : StaticLandscapePart(name, 245f) {
    private var visible = true

    fun setVisible(visible: Boolean) {
        this.visible = visible
        // Before attach there is no container, so doAttach applies the stored value instead.
        if (isAttached) container.isVisible = visible
    }

    override fun doAttach() {
        super.doAttach()
        container.isVisible = visible
    }
}

/** The first line of houses behind the street: each house with its doors. */
class Backdrop : DecorPart("backdrop") {
    /**
     * Builds a new slot object on every call.
     */
    fun slot(houseName: String): HouseSlot = HouseSlot(this, houseName)
}

/** The cafe's terrace on its street: awning, tables and chairs. */
class Cafe(val welriVex: AmericanaWelriVex) : DecorPart("cafe") {
    lateinit var street: Street
        private set

    /**
     * Must be called before street is read, or reading the lateinit field throws.
     */
    fun setStreet(street: Street) {
        this.street = street
    }
}

/** The garland over the street. */
class Garland : DecorPart("garland")

/** The street lantern. */
class Lantern : DecorPart("lantern")

/** The bench by the street. */
class Bench(val welriVex: AmericanaWelriVex) : DecorPart("bench") {
    lateinit var street: Street
        private set

    /**
     * Must be called before street is read, or reading the lateinit field throws.
     */
    fun setStreet(street: Street) {
        this.street = street
    }
}

/** The puddle on the pavement. */
class Puddle : DecorPart("puddle")
