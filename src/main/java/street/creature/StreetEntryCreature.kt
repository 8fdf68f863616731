/*
 * Walks a creature off the street. On start it takes control of the creature and targets a point
 * half the creature's width beyond the left edge (side 1) or the right edge (side 2). On finish it
 * releases control and reports the creature as exited, unless the walk was cancelled, no side was
 * set or exit is disabled.
 */
package street.creature

import app.street.Street
import creature.WalkBehavior

class StreetEntryCreature(creature: BobbingCreature, private val street: Street): WalkBehavior(creature) {
    private var side = 0
    @JvmField
    var exitEnabled = true

    override fun doFinish() {
        super.doFinish()
        this.creature.setControlled(false)
        if (!this.cancelled && this.side != 0 && this.exitEnabled) {
            this.creature.exited()
        }
    }

    override fun doStart() {
        this.creature.setControlled(true)

        if (this.side == 0) {
            // Pick the side from the current walking direction
            this.side = if (this.creature.direction == 2) 2 else 1
        }

        if (this.side == 1) {
            val distance = creature.width / 2
            setTargetX(this.street.leftScreenX - distance)
        } else if (this.side == 2) {
            val distance = creature.width / 2
            setTargetX(this.street.rightScreenX + distance)
        }

        super.doStart()
    }

    fun setSide(side: Int) {
        this.side = side
    }
}
