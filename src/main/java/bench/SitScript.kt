package bench

import random.Random
import script.DelayScript
import welrivex.man.Man
import welrivex.man.ManRouteScript
import welrivex.man.ManScriptBase

/**
 * A man on a bench place: he sits for 30 to 180 seconds (at once when started seated), frees the
 * place and walks away by a route the men controller chooses.
 */
class SitScript(private val bench: Bench, private val location: BenchLocation) :
    ManScriptBase(location.place.occupant ?: error("no man on the place")) {
    private var startSeated = false
    /**
     * 30 s plus up to 150 s more, e.g. a draw of 0.5 gives 105 000 ms.
     */
    private val delay = DelayScript(((30 + 150 * Random.nextFloat()) * 1000).toLong())

    /**
     * The occupant is set before the primary constructor reads it, so its error fires only for a
     * place left with no man.
     */
    constructor(bench: Bench, location: BenchLocation, man: Man) : this(bench, location.also { it.place.occupant = man })

    fun setStartSeated(value: Boolean) {
        startSeated = value
    }

    override fun doStart() {
        location.place.occupant = man
        // A man started seated is put in the location without walking to it.
        if (startSeated) man.enterLocation(location)
        man.worldZ = location.positionZ
        man.animator.selectArmature("Sit")
        man.animator.playAnimation(0, "default", true)
        // A cancelled delay ends the sitting without standing him up or routing him.
        delay.onFinished.add { event ->
            if (!event.script.cancelled) standUp()
        }
        runSubScript(delay)
    }

    override fun doFinish() {
        // Frees the place only while it is still his, so one taken by another man stays taken.
        if (location.place.occupant === man) location.place.occupant = null
    }

    private fun standUp() {
        val menController = man.welriVex.menController
        man.worldZ = location.positionZ
        // A bench with a seat listener sends the man on itself.
        bench.seatListener?.let {
            it.onSeat(location.place, man)
            return
        }
        val finish = menController.chooseRouteFinish(man, location)
        val route = menController.findRoute(location, finish)
        // This script ends before the route script is run for the man.
        finish()
        man.runScript(ManRouteScript(man, route))
    }
}
