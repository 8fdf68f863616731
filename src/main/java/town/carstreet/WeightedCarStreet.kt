/*
 * Picks each new car by weighted chance from a fixed list of providers and prepares it before
 * handing it back. Each nested provider builds one car type and may change it, some at random. Two
 * entries reuse the base factory's ambulance and basic car builders.
 */
package town.carstreet

import app.street.ActorFactory
import app.street.WelriVex
import app.town.car.AmbulanceCar
import app.town.car.BusCar as Bus
import app.town.car.BusCar
import app.town.car.Car
import app.town.car.OptionalTruckCar
import app.town.car.PoliceCar
import app.town.car.RedCar as StandardCar
import app.town.car.TruckCar
import app.town.car.VanCar
import util.RandomUtils
import random.SpawnChance
import collections.CollectionUtils
import provider.ValueProvider
import random.Random as RandomGenerator

class WeightedCarStreet(welriVex: WelriVex): ActorFactory(welriVex) {
    /**
     * The weights add up to 0.9. StandardCar, PoliceCar (through SecondCarProvider) and Bus share
     * the largest weight of 0.2 each, while the ambulance, optional truck and siren police car are
     * rarest at 0.01 each.
     */
    private val carChoices: List<SpawnChance> = CollectionUtils.listOf(
        SpawnChance(0.2f, StandardCarProvider(welriVex)),
        SpawnChance(0.2f, SecondCarProvider(welriVex)),
        SpawnChance(0.1f, TruckProvider(welriVex)),
        SpawnChance(0.1f, VanProvider(welriVex)),
        SpawnChance(0.2f, BusProvider(welriVex)),
        SpawnChance(0.05f, RandomOptionProvider(welriVex)),
        SpawnChance(0.01f, OptionalTruckProvider(welriVex)),
        SpawnChance(0.01f, ParkedCarProvider(welriVex)),
        SpawnChance(0.01f, {
            getSpecialCar()
        }),
        SpawnChance(0.02f, {
            getCarFromStreet()
        })
    )

    override fun createCar(): Car {
        // the weighted pick runs the chosen provider and returns its car
        val car = RandomUtils.pickWeighted(carChoices) as Car
        // Every car is prepared here, whichever provider built it.
        car.prepare()
        return car
    }

    private fun getSpecialCar(): AmbulanceCar {
        return createAmbulanceCar()
    }

    private fun getCarFromStreet(): Car {
        return createBasicCar()
    }

    class StandardCarProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): StandardCar {
            return StandardCar(welriVex)
        }
    }

    class SecondCarProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): PoliceCar {
            return PoliceCar(welriVex)
        }
    }

    class TruckProvider(private val welriVex:WelriVex): ValueProvider {
        override fun run(): TruckCar {
            return TruckCar(welriVex)
        }
    }

    class VanProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): VanCar {
            val van = VanCar(welriVex)
            // Vans from this provider are always simplified.
            van.simplified = true
            return van
        }
    }

    class BusProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): Bus {
            return Bus(welriVex)
        }
    }

    class RandomOptionProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): BusCar {
            val car = BusCar(welriVex)
            // Half of these buses become police buses.
            if (RandomGenerator.nextDouble() < 0.5) {
                car.setPolice(true)
            }
            return car
        }
    }

    class OptionalTruckProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): OptionalTruckCar {
            val car = OptionalTruckCar(welriVex)
            // Half of these trucks are simplified.
            if (RandomGenerator.nextDouble() < 0.5) {
                car.simplified = true
            }
            return car
        }
    }

    class ParkedCarProvider(private val welriVex: WelriVex): ValueProvider {
        override fun run(): PoliceCar {
            val car = PoliceCar(welriVex)
            // Always a police car with its beacon on, and its sound volume range is set to 0.15 to
            // 0.2.
            car.setPolice(true)
            car.setBeaconOn(true)
            val sm = car.getSoundManager()
            sm.setVolumeRange(0.15f, 0.2f)
            return car
        }
    }
}
