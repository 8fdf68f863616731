/*
 * Picks the next vehicle for traffic. createCar first gives warm dry weather a one-in-ten chance
 * of a variant-1 yellow car; otherwise it draws from the weighted spawnChances list. It repeats
 * the draw until the result is a Car, then prepares that result. Entries that do not yield a Car,
 * such as the pedestrian and cyclist builders, cause another draw.
 */
package app.welrivex.americana

import app.street.ActorFactory
import app.street.WelriVex
import app.town.car.BigCar
import app.town.car.BlueCar
import app.town.car.BusCar
import app.town.car.Car
import app.town.car.CityBus
import app.town.car.GreenCar
import app.town.car.PoliceCar
import app.town.car.RedCar
import app.town.car.TruckCar
import app.town.car.VanCar
import app.town.car.WhiteCar
import app.town.car.YellowCar
import collections.CollectionUtils
import util.RandomUtils
import random.SpawnChance

class RandomCarSpawner(welriVex: WelriVex) : ActorFactory(welriVex) {
    /**
     * Each entry pairs a weight with a lambda that builds a new actor. The weights total 1.45, and
     * the lambdas set per-entry variants, speed ranges or scales.
     */
    private val spawnChances: List<SpawnChance> = CollectionUtils.listOf(
        SpawnChance(0.2f) { RedCar(welriVex) },
        SpawnChance(0.2f) { BlueCar(welriVex).apply { variant = RandomUtils.randomItem(intArrayOf(1, 0)); speedRange.set(0.1f, 0.3f) } },
        SpawnChance(0.1f) { GreenCar(welriVex) },
        SpawnChance(0.1f) { YellowCar(welriVex) },
        SpawnChance(0.1f) { YellowCar(welriVex).apply { variant = 2 } },
        SpawnChance(0.1f) { WhiteCar(welriVex).apply { variant = false } },
        SpawnChance(0.05f) { TruckCar(welriVex) },
        SpawnChance(0.05f) { PoliceCar(welriVex) },
        SpawnChance(0.2f) { WhiteCar(welriVex).apply { variant = true } },
        SpawnChance(0.05f) { BigCar(welriVex).apply { scales[BigCar.SCALE_INDEX] = 0.6f } },
        SpawnChance(0.05f) { BusCar(welriVex) },
        SpawnChance(0.01f) { VanCar(welriVex).apply { if (Math.random() < 0.5) variant = true } },
        SpawnChance(0.1f) { CityBus(welriVex) },
        SpawnChance(0.03f) { GreenCar(welriVex).apply { variant = true; setBeaconOn(true); speedRange.set(0.15f, 0.2f) } },
        SpawnChance(0.01f) { createPedestrian() },
        SpawnChance(0.1f) { createCyclist() }
    )

    /**
     * prepare runs on every result, whether it comes from the weather branch or the weighted draw.
     */
    override fun createCar(): Car {
        val car = pickCar()
        car.prepare()
        return car
    }

    private fun pickCar(): Car {
        // On a warm dry day one car in ten is a yellow car of variant 1.
        if (isWarmAndDry() && (Math.random() < 0.1)) {
            val car = YellowCar(welriVex)
            car.variant = 1
            return car
        }
        // A pedestrian or cyclist entry sends one onto the street; the pick then goes on to a car.
        return RandomUtils.pickWeighted(spawnChances) as? Car ?: pickCar()
    }
}
