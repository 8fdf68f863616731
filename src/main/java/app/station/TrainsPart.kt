/*
 * Runs one train at a time on the "track" layer. nextTrainTime is a countdown in milliseconds that
 * each ticker tick reduces, and -1 means nothing is scheduled. When the countdown drops below
 * zero, a train spawns off-screen on a random side. TrainStateListener clears the current train
 * and reschedules when a train reaches state 2. TrainDisposeListener unhooks listeners when a
 * train is disposed. The preload task created in doCreatePreloadTask supplies the sprite sheet and
 * collection that doAfterAttach needs to build the TrainFactory.
 */
package app.station

import util.RandomUtils
import random.Random as RandomSource
import math.MathUtils as NumberUtils
import telemetry.Telemetry
import util.DebugFlags
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import train.PassengerTrain
import train.Train
import yo.lib.mp.gl.landscape.core.LandscapePart

class TrainsPart : LandscapePart(null, null) {
    private lateinit var trainCollectionPreloadTask: TrainCollectionPreloadTask
    private var currentTrain:Train? = null
    private var trainType: String? = null
    private val trackLayer = LandscapePart("track", "tunnelFront")
    /**
     * Milliseconds until the next spawn. -1 means none is pending.
     */
    private var nextTrainTime = -1L

    private lateinit var factory:TrainFactory
    /**
     * Counts timer-driven spawns and widens the random delay range in setNextTrainDelay.
     */
    private var spawnCount = 0L

    init {
        add(trackLayer)
    }

    private val tickListener = object:EventListener<Event> {
        override fun onEvent(event: Event?) {
            val delta = context.stage.ticker.deltaMs
            if (nextTrainTime == -1L) return
            nextTrainTime -= delta
            if (nextTrainTime < 0L) {
                nextTrainTime = -1L
                if (currentTrain == null) {
                    // Side 1 starts 1500 scaled units past the right edge of the view in content
                    // coordinates. Side 2 starts 1500 scaled units left of zero.
                    val side = if ( RandomSource.nextDouble() < 0.5) 1 else 2
                    val xp = if (side == 1) {
                        view.toContentX(view.getWidth()) + 1500 * vectorScale
                    } else {
                        -1500 * vectorScale
                    }
                    spawnTrain(side, xp)
                    spawnCount++
                } else {
                    // If a train is still present when the countdown ends, this is reported and
                    // nothing spawns. The countdown stays at -1.
                    Telemetry.reportException(IllegalStateException("currentTrain is not null"))
                }
            }
        }
    }

    private fun setupPassengerStation(train: Train) {
        val welriVex = (landscape as StationLandscape).welriVex
        // Only passenger trains clear the bench items and spawn passengers.
        if (train.trainType == "passenger") {
            welriVex.disposeBenchItems()
            welriVex.spawnPassengers(train as PassengerTrain)
        }
    }

    internal fun setNextTrainDelay(delay:Long) {
        nextTrainTime = if (delay == -1L) {
            // For -1, the upper bound is 30 + 5 × spawnCount seconds passed through
            // NumberUtils.limit with 60. For example, spawnCount 2 gives a raw bound of 40, and
            // the lower bound is always 5000 ms. Any other value is used as the delay unchanged.
            RandomUtils.randomLong(5000L, NumberUtils.limit(60L, 30 + 5 * spawnCount) * 1000L)
        } else {
            delay
        }
    }

    private fun spawnTrain(side: Int, xp:Float, type: String? = null) {
        currentTrain?.dispose()
        val train = if (type == "passenger") {
            factory.createPassengerTrain()
        }
        else if (type == "goods") {
            factory.createGoodsTrain()
        }
        else if (RandomSource.nextDouble() < 0.4) {
            factory.createPassengerTrain()
        }
        else {
            factory.createGoodsTrain()
        }
        train.direction = side
        // Side 1 targets -400 scaled and side 2 targets 1600 scaled. Passenger trains always get
        // the target. Goods trains get it only in the 10% slow case.
        val targetX = if (side == 1) -400f else 1600f
        if (train.trainType == "passenger") {
            train.setTargetX(targetX*vectorScale)
        }
        val speed = if (train.trainType == "goods") {
            if (RandomSource.nextDouble() < 0.1) {
                train.setTargetX(targetX*vectorScale)
                200
            } else {
                300
            }
        } else {
            200
        }
        // Speed is converted to units per millisecond. For example, 300 with vectorScale 1 gives
        // 0.3.
        train.vx = speed * vectorScale / 1000f
        train.cruiseSpeed = speed * vectorScale / 1000f
        train.x = xp
        addTrain(train)
        train.start()
    }

    private fun addTrain(train: Train) {
        // Clears any pending countdown so a manually added train does not get a second one on top
        // of it.
        nextTrainTime = -1L
        train.y = 1192 * vectorScale
        trackLayer.container.addChild(train)
        currentTrain = train
        train.onDisposed.add(TrainDisposeListener(train, this))
        // The single shared listener instance is used here so TrainDisposeListener can remove the
        // same object later.
        train.onStateChange.add(vehicleStateListener)
        trainType = train.trainType
    }

    private val vehicleStateListener = TrainStateListener(this)

    override fun doAfterAttach() {
        val welriVex = (landscape as StationLandscape).welriVex
        val menFactory = welriVex.menController.manFactory

        factory = TrainFactory(view, checkNotNull(trainCollectionPreloadTask.getSpriteSheet()), trainCollectionPreloadTask.getCollection(), menFactory, welriVex.menController)

        context.stage.ticker.onTick.add(tickListener)
        // On attach there is a 20% chance a train is already visible, at a random x from -200 to
        // 1200 scaled. Otherwise the first spawn is scheduled RandomUtils.random() × 20000 ms
        // ahead.
        if (RandomSource.nextDouble() < 0.2) {
            val side = if ( RandomSource.nextDouble() < 0.5) 1 else 2
            spawnTrain(side, RandomUtils.randomFloat(-200f, 1200f) * vectorScale)
        }
        else {
            setNextTrainDelay((RandomUtils.random() * 20 * 1000L).toLong())
        }
    }

    override fun doCreatePreloadTask(): Task {
        trainCollectionPreloadTask = TrainCollectionPreloadTask(landscape)
        return trainCollectionPreloadTask
    }

    override fun doDetach() {
        // The ticker is unhooked first so the countdown cannot spawn again while the train is
        // being disposed.
        context.stage.ticker.onTick.remove(tickListener)
        currentTrain?.dispose()
        currentTrain = null
    }

    override fun doSpecialEvent(name: String): Boolean {
        // The special event "q" spawns the default train immediately and reports the event as
        // handled.
        if (name == "q") {
            spawnDefaultTrainNow()
            return true
        }
        return false
    }

    fun spawnOrRestartTrain() {
        val side = if ( RandomSource.nextDouble() < 0.5) 1 else 2
        val xp = getStartOffset(side)

        val train = currentTrain
        // Outside debug, a moving train is left alone and a halted one is started, then held for
        // 4000 ms.
        if (train != null) {
            // In debug builds the current train is always replaced by a new one on a random side.
            if (DebugFlags.isDebug) {
                train.dispose()
                spawnTrain(side, xp)
                return
            }
            if (!train.isMoving) {
                train.start()
            } else {
                return
            }

            train.stopFor(4000L)

            return
        }
        spawnTrain(side, xp)
        return
    }

    fun spawnDefaultTrain() {
        currentTrain?.dispose()
        val train = factory.createDefaultTrain()
        train.setTargetX(-160 * vectorScale)
        train.cruiseSpeed = 200 * vectorScale / 1000f
        train.vx = 200 * vectorScale / 1000f
        train.x = 450 * vectorScale
        train.setTargetX(Float.NaN)
        train.direction = 2
        train.x = 500 * vectorScale

        addTrain(train)
        train.start()
    }

    fun spawnPassengerTrain() {
        // Does nothing outside debug builds.
        if (DebugFlags.isDebug) {
            currentTrain?.dispose()
            val side = if ( RandomSource.nextDouble() < 0.5) 1 else 2
            spawnTrain(side, getStartOffset(side), "passenger")
        }
    }


    fun spawnTrainFromRight() {
        currentTrain?.dispose()
        val train = factory.createPassengerTrain()
        train.direction = 1
        // Direction 1 selects the -400 target. The train begins with vx 0 at 850 scaled, with no
        // wait time and no start delay.
        train.setTargetX((if (train.direction == 1) -400f else 1600f) * vectorScale)
        train.cruiseSpeed = 400 * vectorScale / 1000f
        train.vx = 0f
        train.setWaitTime(0)
        train.setStartDelay(0)
        train.x = 850 * vectorScale
        addTrain(train)
        train.start()
    }

    fun spawnTrainFromLeft() {
        currentTrain?.dispose()
        val train = factory.createPassengerTrain()
        train.direction = 2
        train.setTargetX((if (train.direction == 1) -400f else 1600f) * vectorScale)
        train.cruiseSpeed = 400 * vectorScale / 1000f
        train.vx = 0f
        train.setWaitTime(0)
        train.setStartDelay(0)
        train.x = -500 * vectorScale
        addTrain(train)
        // The target is cleared after addTrain, so this left-side train runs with a NaN target.
        train.setTargetX(Float.NaN)
        train.start()
    }

    fun getCurrentTrain(): Train? {
        return currentTrain
    }

    fun getNextTrainTime(): Long {
        return nextTrainTime
    }

    fun setCurrentTrain(value: Train?) {
        currentTrain = value
    }

    fun setNextTrainTime(value: Long) {
        nextTrainTime = value
    }

    internal fun getVehicleStateListener(): TrainStateListener {
        return vehicleStateListener
    }

    private fun getStartOffset(side:Int):Float {
        // Side 1 starts exactly at the right edge in content coordinates and side 2 at 0, without
        // the ±1500 margin the timer spawn uses.
        return if (side == 1) { view.toContentX(view.getWidth()) } else { 0f }
    }

    private fun spawnDefaultTrainNow() {
        spawnDefaultTrain()
    }

    internal fun handleTrainArrival(train: Train) {
        // Called by TrainStateListener when a train reaches state 3.
        setupPassengerStation(train)
    }
}
