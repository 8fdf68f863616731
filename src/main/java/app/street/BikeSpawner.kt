/*
 * Spawns occasional bike riders while the local hour is between 7 and 24 (exclusive) outside
 * winter. Delays are drawn from a RandomTimer between 5000 and 120000 that is shared by all
 * instances, and at start there is a 10% chance of one rider. Each spawn builds a man, attaches a
 * bike view, picks a random street and direction, and gives the man a ride behavior whose limit
 * lies past the street edge.
 */
package app.street

import town.bike.BikeRideBehavior
import town.bike.BikeView
import kotlin.random.Random
import welrivex.man.Cyclist
import welrivex.man.Man
import welrivex.man.ManFactory
import util.RandomTimer
import rs.lib.mp.pixi.Container
import util.RandomUtils

class BikeSpawner : SpawnScheduler {

    constructor(welriVex: WelriVex) : super(welriVex) {
        this.interval = INTERVAL
    }

    override fun shouldSpawn(): Boolean {
        val lh = getWelriVex().getContext().moment.getLocalRealHour()
        val seasonId = getWelriVex().getContext().getSeasonInfo().getSeasonId()
        return lh > 7 && lh < 24 && seasonId != "winter"
    }

    override fun spawn(fromEdge: Boolean) {
        var random = Random.Default
        // 40% of riders are "boy", the rest "gentleman".
        val manVariant = if (random.nextDouble() < 0.4) "boy" else "gentleman"
        val man = ManFactory.create(getWelriVex().creatureContext, manVariant) as Man
        man.walkSpeed = getWelriVex().getVectorScale() * 0.35f
        man.collidable = false
        man.toDisposeOnExit = true
        // Pedal speed is set only when the factory returned a Cyclist.
        if (man is Cyclist) {
            man.pedalSpeed = RandomUtils.nextFloat(5f, 20f)
        }
        man.build()
        val bike = getWelriVex().actorsSpriteTree.buildSymbol("BikeSymbol") as Container
        val bikeView = BikeView(getWelriVex().actorsSpriteTree, getWelriVex(), man, bike)
        bikeView.attach()
        val streetInfo = getWelriVex().menController.randomStreet()
        val direction = if (random.nextDouble() < 0.5) 2 else 1
        man.setDirection(direction)
        val b = BikeRideBehavior(man, bikeView)
        // The ride ends just beyond the far edge of the street
        val startX = if (man.getDirection() == 2) streetInfo.maxX + man.getWidth() else streetInfo.minX - man.getWidth()
        b.setLimitX(startX)
        man.setWorldZ(streetInfo.randomZ())
        if (fromEdge) {
            man.setWorldX(if (man.getDirection() == 2) streetInfo.minX - man.getWidth() else streetInfo.maxX + man.getWidth())
        } else {
            man.setWorldX(streetInfo.randomX())
        }
        // With vector scale 1 (walk speed 0.35), scale 1 and a draw of 200, this gives
        // 200*0.35/1000 = 0.07.
        val deltaX = RandomUtils.nextFloat(140f, 300f) * man.walkSpeed / 1000f * man.getScale()
        bikeView.applySpeed(deltaX)
        // The rider is added to the street before its script starts.
        getWelriVex().addActor(man)
        man.runScript(b)
    }

    override fun getSpawnCount(): Int {
        return if (Random.nextDouble() < 0.1) 1 else 0
    }

    companion object {
        private val INTERVAL = RandomTimer(5000f, 120000f)
    }
}
