/*
 * Runs a creature's idle life as a chain of scripted scenes. Each scene is started through
 * startAction with actionListener, whose onFinish calls chooseNextAction, so a new scene is picked
 * whenever one ends. onEnter starts the chain. The public start methods interrupt it with a
 * specific scene. lastActionTime and waitTime together define the wait window that isWaiting and
 * tryStartIdle read, and actionCount drives the weather flag that nextAlternates hands to most
 * scenes.
 */
package app.creature

import kotlin.random.Random
import core.Platform
import random.RandomSource
import rs.lib.mp.gl.actor.ActorScript as ActorBase
import rs.lib.mp.pixi.Container
import script.ScriptBase
import yo.lib.mp.gl.skeleton.SkeletonCreature

/**
 * The landscape is cast to SeasonalLandscape with a plain cast, so building this controller on any
 * other landscape type throws.
 */
class DogController(skelCreature: SkeletonCreature) : ActorBase(skelCreature) {
    private val creature = skelCreature
    private val container: Container
    private val holidayMode: Boolean
    private val hasChicken: Boolean

    private val coinFlip: RandomSource = RandomSource(1)
    private val actionRandom: RandomSource = RandomSource(1)
    private val variantRandom: RandomSource = RandomSource(2)
    /**
     * Unlike the three RandomSource fields, which are built from constant arguments, this
     * generator is seeded with the current time in init.
     */
    private val timeRandom: Random
    private val seasons: List<String>
    private val seasonName: String

    private var waitTime = 0
    private var lastActionTime = 0L
    private var actionCount = 0
    private val actionListener: ScriptBase.ActorCallbackListener = object : ScriptBase.ActorCallbackListener {
        override fun onFinish(script: ScriptBase) {
            chooseNextAction()
        }
    }

    init {
        container = (skelCreature.landscapeView.landscape as SeasonalLandscape).lifeLayer.container
        holidayMode = skelCreature.context.calendar().isHoliday()
        // A chicken only counts when a child named "chicken" exists in the life layer and it is
        // not a holiday, so variant 6 is never used on holidays.
        hasChicken = container.getChildByNameOrNull("chicken") != null && !holidayMode
        timeRandom = Random(Platform.currentTimeMs())
        seasons = listOf("holiday", "normal")
        // Picked once with Kotlin's default random, independently of holidayMode, so a non-holiday
        // can still get the "holiday" skin.
        seasonName = seasons.random()
    }

    /**
     * Records the start time, draws a new wait, and builds one of three scene kinds. Two of the
     * three are told to wait waitTime before acting.
     */
    fun chooseNextAction() {
        lastActionTime = Platform.currentTimeMs()
        // Drawn from 20000 inclusive to 40000 exclusive milliseconds; for example, 25000 keeps
        // isWaiting true for 25 seconds after this call.
        waitTime = timeRandom.nextInt(20000, 40000)
        var actor: ActorBase
        // Kotlin's nextInt(3) gives 0 for about one call in three, so most choices fall to the
        // mini-scene branch.
        if (timeRandom.nextInt(3) == 0) {
            if (coinFlip.nextInt(2) == 0) {
                val number = actionRandom.nextInt(3)
                val fitness = FitnessCharacter(this, creature, number)
                fitness.setDelay(waitTime)
                fitness.setWeatherEnabled(nextAlternates())
                actor = fitness
            } else {
                val fishing = FishingAction(this, creature)
                fishing.setDelay(waitTime)
                actor = fishing
                // Fishing does not call nextAlternates, but this increment still advances the
                // shared counter. For example, with a count of 0 a fishing pick makes it 1, so the
                // next scene asking nextAlternates gets false.
                actionCount++
            }
        } else {
            var variant = variantRandom.nextInt(7)
            // variant 6 is only played when the chicken is on stage
            if (variant == 6 && !hasChicken) {
                while (variant == 6) {
                    variant = variantRandom.nextInt(7)
                }
            }
            val miniScene = MiniSceneScene(this, creature, variant)
            miniScene.setDelay(waitTime)
            miniScene.setWeatherEnabled(nextAlternates())
            actor = miniScene
        }
        // Every branch passes the same listener, so when the chosen scene finishes, the next one
        // is chosen.
        startAction(actor, actionListener)
    }


    /**
     * Acts only inside the wait window of the last chosen action; outside it the call does
     * nothing.
     */
    fun tryStartIdle() {
        if (!isWaiting()) {
            return
        }
        // Setting waitTime to 0 makes isWaiting false, so a second call returns early until
        // chooseNextAction sets a new wait.
        lastActionTime = Platform.currentTimeMs()
        waitTime = 0
        val script = PluckMushroomScene(this, creature)
        script.setWeatherEnabled(nextAlternates())
        startAction(script, actionListener)
    }

    /**
     * When the first throw has not finished right after starting, the dog gets an entrance script
     * built with 3, and a second throw scene built with true is started.
     */
    fun playWithDog(dogActor: SkeletonCreature) {
        val stick = StickThrowScene(this, creature)
        stick.setWeatherEnabled(nextAlternates())
        startAction(stick, actionListener)
        if (!stick.finished) {
            dogActor.runScript(StickEntranceController(dogActor, 3))
            val throwAgain = StickThrowScene(this, creature, true)
            throwAgain.setWeatherEnabled(nextAlternates())
            startAction(throwAgain, actionListener)
        }
    }

    fun startSleep() {
        val swiming = SwimmingScene(this, creature)
        swiming.setWeatherEnabled(nextAlternates())
        startAction(swiming, actionListener)
    }


    fun startRandomIdle() {
        val number = actionRandom.nextInt(3)
        val fitness = FitnessCharacter(this, creature, number)
        fitness.setWeatherEnabled(nextAlternates())
        startAction(fitness, actionListener)
    }

    fun startSitting() {
        // Uses the fixed variant 2 instead of a draw from actionRandom.
        val fitness = FitnessCharacter(this, creature, 2)
        fitness.setWeatherEnabled(nextAlternates())
        startAction(fitness, actionListener)
    }

    /**
     * A scene is chosen before the base class's onEnter runs.
     */
    override fun onEnter() {
        chooseNextAction()
        super.onEnter()
    }

    // true while the wait time of the last chosen action is still running
    private fun isWaiting(): Boolean {
        // With waitTime 0 this is always false, since elapsed time is never negative.
        return Platform.currentTimeMs() - lastActionTime < waitTime
    }

    // alternates true/false on every call
    private fun nextAlternates(): Boolean {
        // An even count yields true, so counts 0, 1, 2 yield true, false, true.
        val attempt = actionCount
        actionCount++
        return attempt % 2 == 0
    }

    fun getSeasonName(): String = seasonName
}
