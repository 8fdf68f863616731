package waiting

import app.street.RoadLocation
import app.street.Street
import app.street.WelriVex
import random.Random
import script.DelayScript
import script.Script
import welrivex.man.Man
import welrivex.man.ManRouteScript
import welrivex.man.ManScriptBase

/**
 * A place on a street where men wait (a platform's waiting area): the span x1..x2 by z1..z2. It
 * gives random spots in it; a man who reaches one stands there for 20 to 120 seconds, then leaves
 * the street by one of its ends or into a door; a train that comes takes the men waiting.
 */
class WaitArea(
    private val welriVex: WelriVex,
    private val street: Street,
    private val x1: Float,
    private val z1: Float,
    private val x2: Float,
    private val z2: Float
) {
    /**
     * The men whose wait script runs here: each script adds its man on start and removes him on
     * finish.
     */
    private val waiting = ArrayList<Man>()

    fun randomLocation(): RoadLocation {
        val location = WaitLocation(this)
        location.road = street
        location.positionX = x1 + (x2 - x1) * Random.nextFloat()
        location.positionZ = z1 + (z2 - z1) * Random.nextFloat()
        // Either direction with an even chance.
        location.direction = if (Random.nextFloat() < 0.5f) 1 else 2
        return location
    }

    /** The men waiting here board the train: they leave the street. */
    fun clear() {
        // Iterates a copy in case exited ends a man's wait script, whose doFinish removes him from
        // waiting.
        for (man in ArrayList(waiting)) man.exited()
        waiting.clear()
    }

    fun getWaitingCount(): Int = waiting.size

    private class WaitLocation(val area: WaitArea) : RoadLocation() {
        override fun createManBehavior(man: Man): Script = WaitScript(area, man)
    }

    /** Stands facing the street, then routes the man off from where he stands. */
    private class WaitScript(private val area: WaitArea, man: Man) : ManScriptBase(man) {
        /**
         * 20 000 to 120 000 ms: a draw of 0.5 gives 70 s.
         */
        private val delay = DelayScript(((20 + 100 * Random.nextFloat()) * 1000).toLong())

        override fun doStart() {
            area.waiting.add(man)
            man.animator.selectAction("default")
            man.animator.findArmature("Front")
            // A cancelled delay (the script stopped early) does not send him off.
            delay.onFinished.add { event ->
                if (!event.script.cancelled) walkAway()
            }
            runSubScript(delay)
        }

        override fun doFinish() {
            area.waiting.remove(man)
        }

        private fun walkAway() {
            val menController = area.welriVex.menController
            val start = RoadLocation()
            start.road = area.street
            start.positionX = man.worldX
            start.positionZ = man.worldZ
            // Half the time to the street's entrance, half to a random gate.
            val finish = if (Random.nextFloat() < 0.5f) menController.streetEntrance(area.street) else area.welriVex.randomiseGate()
            val route = menController.findRoute(start, finish)
            // This script ends, taking him out of waiting, before the route script takes over.
            finish()
            man.runScript(ManRouteScript(man, route))
        }
    }
}
