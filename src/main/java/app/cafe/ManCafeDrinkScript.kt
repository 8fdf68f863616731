/*
 * Drives a seated man at a cafe chair. onStart claims the chair, switches to the sit rig and
 * subscribes to three listeners, which onFinish removes. Each frame, onUpdate counts down five
 * timers, where -1 means off. These cycle drinkUp/drinkDown, retry a shared drink, end the stay,
 * or react to closing and bad weather. Once finished is set and no drink is in progress, the man
 * takes a route away from the chair.
 */
package app.cafe

import app.armature.Armature
import util.RandomTimer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import events.AnimationEventInfo as AnimationEvent
import welrivex.man.Man
import welrivex.man.ManRouteScript
import welrivex.man.ManScriptBase
import util.RandomUtils
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.InteractionEvent

/**
 * Behavior of a man that sits at the cafe chair
 */
class ManCafeDrinkScript(man: Man, private val chair: CafeChairLocation?) : ManScriptBase(man) {

    private var finished = false
    private lateinit var sitArmature: Armature
    private var drinking = false
    /**
     * Each timer is -1 when idle. It counts down by delta and fires once when it drops below zero,
     * resetting to -1.
     */
    private var drinkTimer = -1L
    private var drinkDownTimer = -1L
    private var checkTimer = -1L
    private var cooldownTimer = -1L
    private var chairCheckTimer = -1L

    private fun canDrink(): Boolean {
        val table = chair?.table
        // A drink needs a table with at least two seated men and no drink already under way; a man
        // alone at his table never drinks.
        return if (table == null || table.countOccupied < 2 || drinking) false else true

    }

    private fun startDrinkDown() {
        val state = man.getAnimationRig().getBody().animation
        state.timeScale = 1f
        state.play("drinkDown", 1)
        // Finishing a drinkDown schedules the next drinkUp, so the cycle repeats for as long as
        // the man sits.
        setDrinkUpTimer()
    }

    private fun startDrinkUp() {
        // While already drinking, the call only reschedules the next attempt.
        if (drinking) {
            setDrinkUpTimer()
            return
        }
        drinking = true
        val state = man.getAnimationRig().getBody().animation
        state.timeScale = 1f
        state.play("drinkUp", 1)
        setDrinkDownTimer()
    }

    private fun leave() {
        if (chair == null) return
        val location = man.welriVex.menController.chooseRouteFinish(man, chair)
        val route = man.welriVex.menController.findRoute(chair, location)
        val routeScript = ManRouteScript(man, route)
        man.runScript(routeScript)
    }

    private fun setCheckTimer() {
        checkTimer = RandomUtils.randomValue(checkRange).toLong()

    }

    private fun dismissOthersAndDrink() {
        if (!canDrink()) return
        // canDrink returned true, so a table, and hence a chair, exists here.
        if (chair == null) throw IllegalStateException("Required value was null.")
        val table = chair.table ?: return
        table.dismissOthers(man)
        startDrinkUp()
    }

    private fun updateChairState() {
        if (chair == null) return
        val cafe = chair.cafe
        if (cafe == null) throw IllegalStateException("Required value was null.")
        val ok = cafe.isOpen
                && cafe.isWeatherOk()
        // chairCheckTimer is -1 when there is no pending departure. The timer starts when the cafe
        // closes or the weather turns bad, and is cancelled when both become fine again. A running
        // timer is not restarted. For example, at closing the man leaves 2000 to 10000 later.
        if (ok == (chairCheckTimer == -1L)) return
        if (ok) {
            chairCheckTimer = -1L
        } else {
            chairCheckTimer = RandomUtils.randomValue(chairCheckRange).toLong()
        }
    }

    /** Told to get up: he leaves once no drink is in progress. */
    fun standUp() {
        // This only sets finished; onUpdate makes him leave once no drink is under way.
        finished = true
    }

    fun resumeDrinking() {
        if (!canDrink()) return
        startDrinkUp()
    }

    private fun setDrinkDownTimer() {
        drinkDownTimer = RandomUtils.randomValue(drinkDownRange).toLong()

    }

    private fun setDrinkUpTimer() {
        drinkTimer = RandomUtils.randomValue(drinkTimerRange).toLong()

    }

    private val animationListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val info = event as AnimationEvent
            // The complete event of the drinkDown animation ends the drink, which unblocks
            // leaving.
            if (!drinking) return
            if (info.name == "drinkDown") {
                drinking = false
            }
        }
    }

    private val chairListener: EventListener<Any> = object : EventListener<Any> {
        override fun onEvent(event: Any?) {
            updateChairState()
        }
    }

    private val frameListener: EventListener<DeltaEvent> = object : EventListener<DeltaEvent> {
        override fun onEvent(event: DeltaEvent?) {
            val delta = (event as DeltaEvent).delta as LandscapeContextDelta
            // Only time or weather deltas re-run the chair check.
            if (delta.time || delta.weather) {
                updateChairState()
            }
        }
    }

    override fun onFinish() {
        chair?.occupant = null
        // sitArmature is lateinit, so this needs onStart to have run first.
        sitArmature.removeEventListener("complete", animationListener)
        if (chair != null) {
            val cafe = chair.cafe
            if (cafe == null) throw IllegalStateException("Required value was null.")
            cafe.changeEvent.remove(chairListener)
        }
        man.context.onChange.remove(frameListener)
    }

    override fun onStart() {
        // Setting occupant here is what makes chooseChair and the table counts see this chair as
        // taken.
        chair?.occupant = man
        man.setWalkable(false)
        val armature = man.getRig().setProfile("Sit")
        if (armature == null) throw IllegalStateException("Required value was null.")
        sitArmature = armature
        val animation = armature.animation
        animation.play("drinkUp")
        armature.addEventListener("complete", animationListener)
        man.getRig().setPlaying(true)
        val welriVex = man.welriVex
        if (!welriVex.containsMan(man)) {
            welriVex.addActor(man)
        }
        if (chair != null) {
            val cafe = chair.cafe
            if (cafe == null) throw IllegalStateException("Required value was null.")
            // The length of the stay is drawn from the cafe's spawnTimer range; when it runs out,
            // finished is set.
            cooldownTimer = RandomUtils.randomValue(cafe.spawnTimer).toLong()
        }
        // No chair check runs at start, so chairCheckTimer only begins after a time or weather
        // delta or a cafe change event.
        man.context.onChange.add(frameListener)
        if (chair != null) {
            val cafe = chair.cafe
            if (cafe == null) throw IllegalStateException("Required value was null.")
            cafe.changeEvent.add(chairListener)
        }
        man.getRig().getBody().animation.restart()
        setDrinkUpTimer()
        setCheckTimer()
    }

    override fun onUpdate(delta: Long) {
        // Timers are handled in this order each frame, so drinkUp and drinkDown can both fire
        // within one update.
        if (drinkTimer != -1L) {
            drinkTimer -= delta
            if (drinkTimer < 0) {
                drinkTimer = -1L
                startDrinkUp()
            }
        }
        if (drinkDownTimer != -1L) {
            drinkDownTimer -= delta
            if (drinkDownTimer < 0) {
                drinkDownTimer = -1L
                startDrinkDown()
            }
        }
        if (checkTimer != -1L) {
            checkTimer -= delta
            if (checkTimer < 0) {
                checkTimer = -1L
                dismissOthersAndDrink()
                setCheckTimer()
            }
        }
        if (cooldownTimer != -1L) {
            cooldownTimer -= delta
            if (cooldownTimer < 0) {
                cooldownTimer = -1L
                finished = true
            }
        }
        if (chairCheckTimer != -1L) {
            chairCheckTimer -= delta
            if (chairCheckTimer < 0) {
                chairCheckTimer = -1L
                finished = true
            }
        }
        // Leaving waits while drinking is true, which is cleared by the drinkDown complete event.
        if (!finished || drinking) return
        leave()
    }

    override fun onStageEvent(e: InteractionEvent) {
        // A stage interaction makes him leave at once, without checking finished or drinking.
        leave()
    }

    companion object {
        /**
         * The two RandomTimer arguments bound each drawn delay.
         */
        private val drinkTimerRange = RandomTimer(5000f, 60000f)
        private val drinkDownRange = RandomTimer(2000f, 4000f)
        private val checkRange = RandomTimer(5000f, 60000f)
        private val chairCheckRange = RandomTimer(2000f, 10000f)
    }
}
