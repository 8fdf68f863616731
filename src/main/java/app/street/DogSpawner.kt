/*
 * Spawns a man walking a dog, only while the local hour is between 7 and 24. The man comes from
 * the men controller, is flagged walksDog and is placed at a street entrance or a random street
 * point. The dog is scaled and placed near him at a depth-dependent distance. Both then run their
 * own StreetEntryCreature script on that street and are disposed on exit.
 */
package app.street

import util.RandomUtils as RandomUtil
import random.Random
import street.creature.StreetEntryCreature
import dog.Dog
import welrivex.man.ActorFactory
import welrivex.man.DoorSpawnerTarget
import welrivex.man.WomanActor
import math.MathUtils
import util.RandomTimer

class DogSpawner(welriVex: WelriVex) : SpawnScheduler(welriVex) {
    init {
        interval = largeSize
    }

    override fun spawn(fromEdge: Boolean) {
        val welriVex = welriVex
        var menController = welriVex.menController
        val s = menController.manFactory.createMan(1)
        s.walksDog = true
        s.refresh()
        var street = menController.randomStreet()
        var start = if (fromEdge) {
            menController.streetEntrance(street)
        } else {
            menController.randomPointOnStreet(street)
        }
        s.placeAt(start)
        val pet = ActorFactory.find(welriVex.creatureContext, "dog") as Dog
        pet.setup()
        pet.getSkeleton().selectArmature("Profile")
        val vectorScale = welriVex.getVectorScale()
        pet.vectorScale = 0.35f * vectorScale
        pet.animationScale = 20f / pet.vectorScale
        var bigDog = false
        // Women may get a smaller dog (0.5/0.7). DoorSpawnerTarget men may get a bigger one
        // (1/0.7), which also marks bigDog.
        when {
            s is WomanActor -> {
                if (Random.nextDouble() < 0.5) {
                    pet.setScale(0.5f / 0.7F)
                }
            }
            s is DoorSpawnerTarget -> {
                if (Random.nextDouble() < 0.5) {
                    bigDog = true
                    pet.setScale(1f / 0.7F)
                }
            }
        }
        // Gap scaling by depth: with focal length 500 and positionZ 1000, petDistance is 0.5, so x
        // falls between 5 and 25.
        val petDistance = welriVex.getView().getProjector().getFocalLength() / start.positionZ

        var x = RandomUtil.randomFloat(10f, 50f) * petDistance

        // In 10% of cases a wide-enough gap is flipped so the dog trails behind. Big dogs never
        // trail.
        if (!bigDog && Random.nextDouble() < 0.1 && x > 20 * vectorScale) {
            x = -x
        }
        pet.setWorldX(s.getWorldX() + MathUtils.directionSign(s.getDirection()) * x)
        pet.setWorldZ(s.getWorldZ())
        pet.setDirection(s.getDirection())
        pet.setSpeed(s.getSpeed())
        welriVex.addActor(pet)
        // When entering from an edge with the dog ahead, both are shifted back by the gap plus
        // half the dog's width. This leaves the dog's centre half a width behind the entrance
        // point and the man further back.
        if (fromEdge && x > 0f) {
            x = (x + pet.getWidth() / 2) * MathUtils.directionSign(s.getDirection())
            s.setWorldX(s.getWorldX() - x)
            pet.setWorldX(pet.getWorldX() - x)
        }
        val direction = if (s.getDirection() == 2)
            2
        else
            1
        val walk = StreetEntryCreature(s, street)
        walk.setSide(direction)
        s.toDisposeOnExit = true
        s.runScript(walk)
        val walk2 = StreetEntryCreature(pet, street)
        walk2.setSide(direction)
        pet.toDisposeOnExit = true
        pet.runScript(walk2)
    }

    override fun shouldSpawn(): Boolean {
        val h = welriVex.getContext().moment.getLocalRealHour()
        return h > 7 && h < 24
    }

    override fun getSpawnCount(): Int {
        val x = Random.nextDouble()
        var count = 0
        // Below 0.1 gives one walker, below 0.0001 gives two; otherwise none.
        if (x < 0.1) count++
        if (x < 0.0001) count++

        return count
    }

    companion object {
        private val largeSize = RandomTimer(5000f, 240000f)
    }
}
