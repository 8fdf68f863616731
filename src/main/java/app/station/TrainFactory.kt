package app.station

import app.armature.ArmatureFactory
import app.street.MenController
import random.Random
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import train.Carriage
import train.DieselLocomotive
import train.LocomotiveBase
import train.PassengerFactory
import train.PassengerTrain
import train.SteamLocomotive
import train.Train
import train.TrainCargo
import welrivex.man.ManFactory
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * Builds the station's trains from their art: a locomotive with its engineer and headlight, then
 * carriages with seated passengers for a passenger train, or goods cars with random cargo.
 */
class TrainFactory(
    private val view: LandscapeView,
    private val spriteSheet: SpriteTree,
    private val collection: ArmatureFactory,
    menFactory: ManFactory,
    menContext: MenController
) {
    private val passengerFactory = PassengerFactory(menFactory, menContext)

    /** A passenger train of three to five carriages, loaded by the hour. */
    fun createPassengerTrain(): PassengerTrain = createPassengerTrain(3 + (Random.nextFloat() * 3).toInt())

    /** A goods train of five to ten cars. */
    fun createGoodsTrain(): Train {
        val train = Train(view, "goods")
        val locomotive = createLocomotive(train)
        // The locomotive is added before any car.
        train.addVan(locomotive)
        // nextFloat is below 1, so times 6 truncated gives 0 to 5, and the count is 5 to 10.
        val count = 5 + (Random.nextFloat() * 6).toInt()
        for (i in 0 until count) {
            val cargo = TrainCargo(train, spriteSheet, view, spriteSheet.buildSymbol("CargoCar"))
            // Each car gets its own config with defaults resolved before its cargo is applied.
            cargo.config = TrainCargo.CargoConfig().apply { resolveDefaults() }
            cargo.applyCargo()
            train.addVan(cargo)
        }
        return train
    }

    /** A short passenger train: the locomotive and two carriages. */
    fun createDefaultTrain(): Train = createPassengerTrain(2)

    private fun createPassengerTrain(carriages: Int): PassengerTrain {
        val train = PassengerTrain(view)
        // The passenger load is set before any carriage is built and updated.
        train.updatePassengerLoad()
        val locomotive = createLocomotive(train)
        train.addVan(locomotive)
        for (i in 0 until carriages) {
            val carriage = Carriage(train, spriteSheet, view, spriteSheet.buildSymbol("Carriage"), passengerFactory)
            carriage.updateCarriage()
            train.addVan(carriage)
        }
        return train
    }

    /** A steam locomotive one time in two, its engine moved by its armature; else a diesel. */
    private fun createLocomotive(train: Train): LocomotiveBase {
        // Steam half of the time. Only the steam engine needs an armature, taken from the
        // preloaded collection.
        if (Random.nextFloat() < 0.5f) {
            // The symbol must be a container, or the cast throws ClassCastException.
            val container = spriteSheet.buildSymbol("SteamLocomotive") as DisplayObjectContainer
            val armature = collection.getBuilder("locomotive").createArmature("engine")
            return SteamLocomotive(train, view, container, armature, passengerFactory.createEngineer(), spriteSheet.buildSymbol("HeadLight"))
        }
        val container = spriteSheet.buildSymbol("DieselLocomotive") as DisplayObjectContainer
        return DieselLocomotive(train, view, container, passengerFactory.createEngineer(), spriteSheet.buildSymbol("HeadLight"))
    }
}
