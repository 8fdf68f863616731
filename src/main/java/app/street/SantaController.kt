/*
 * Keeps up to two seasonal characters walking the streets. setEnabled chooses the first character
 * by location (moroz with claus pending in CIS locations, otherwise claus alone), activates slot
 * 0, and arms a random timer for slot 1 when a character is pending. Each activation puts the
 * actor at a random street's entrance with a StreetEntryCreature script. When an actor exits, slot
 * 0 is sent out again while enabled, while slot 1, or any actor once disabled, is disposed and its
 * slot cleared, rearming the timer for slot 1. release disposes both slots and detaches the timer.
 */
package app.street

import collections.CollectionUtils as StickHelpers
import core.Logger
import util.RandomTimer
import util.DebugFlags as Flags
import moroz.Moroz
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorEvent
import street.creature.StreetEntryCreature
import welrivex.man.ManState
import text.Strings
import rs.lib.mp.time.Timer

class SantaController(private val host: MenController) {
    private var enabled = false
    private var currentCharacter: String? = null
    private var pendingCharacter: String? = null
    private val timerListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            // The timer only ever brings out the second character, slot 1.
            activate(1)
        }
    }
    /**
     * Slot 0 is the first character and slot 1 the pending one; null means no actor is out in that
     * slot.
     */
    private val morozActors = arrayOfNulls<Moroz>(2)
    private val exitListener = object : EventListener<ActorEvent> {
        override fun onEvent(event: ActorEvent?) {
            val moroz = checkNotNull(event).actor as Moroz
            val index: Int = StickHelpers.indexOf(morozActors, moroz)
            if (index == -1) {
                Logger.log("moroz not found in array")
                return
            }
            moroz.setPlacement(null)
            // Disposal path: every exit once disabled, and every exit of slot 1.
            if (!enabled || index != 0) {
                moroz.onExit.remove(this)
                moroz.dispose()
                if (morozActors[index] == null) {
                    Logger.log("moroz man is not found")
                }
                morozActors[index] = null
                // The second actor comes back after a new random delay, but only while enabled and
                // one is pending.
                if (enabled && index == 1 && pendingCharacter != null) {
                    restartTimer()
                }
                return
            }
            // The first character keeps walking, starting again on a new street
            placeAndRun(moroz)
        }
    }
    /**
     * Starts with a 1000 delay, but restartTimer sets a random delay from DELAY_RANGE before each
     * start.
     */
    private var timer = Timer(1000L, 1).apply {
        event.add(timerListener)
    }

    private fun placeAndRun(moroz: Moroz) {
        var street: Street = host.randomStreet()
        // The debug flag pins every placement to the first man street instead of a random one.
        if (Flags.debugStreets) {
            street = host.welriVex.streets[host.welriVex.manStreetIndices[0]] as Street
        }
        moroz.setPlacement(host.streetEntrance(street))
        moroz.runScript(StreetEntryCreature(moroz, street))
    }

    private fun restartTimer() {
        timer.reset()
        timer.delay = DELAY_RANGE.random().toLong()
        timer.start()
    }

    fun createActor(index: Int): Moroz {
        val manFactory = host.manFactory
        var name = "moroz"
        val moroz = manFactory.getMan("moroz") as Moroz
        // Actors are disposed by exitListener or release, not on exit, so slot 0 can be reused.
        moroz.toDisposeOnExit = false
        // Parsed as (name == currentCharacter) == (index == 0): in a CIS location slot 0 is moroz
        // and slot 1 claus; elsewhere slot 0 is claus.
        if (name == currentCharacter == (index == 0)) {
            moroz.behavior = ManState.MOROZ_STATE
        } else {
            moroz.behavior = ManState.CLAUS_STATE
            name = "claus"
        }
        val list = ArrayList<String>()
        // Three resource names, name plus Strings.numberString of 1, 2 and 3.
        for (i in 0..2) {
            list.add(name + "-" + Strings.numberString(i + 1))
        }
        moroz.resourceNames = list.toTypedArray()
        moroz.appearance.layer = host.welriVex.motionLayer
        moroz.prepare()
        moroz.onExit.add(exitListener)
        return moroz
    }

    fun release() {
        val first = morozActors[0]
        if (first != null) {
            first.setPlacement(null)
            first.onExit.remove(exitListener)
            if (!first.isDisposed) {
                first.dispose()
            }
            morozActors[0] = null
        }
        val second = morozActors[1]
        if (second != null) {
            second.setPlacement(null)
            second.onExit.remove(exitListener)
            if (!second.isDisposed) {
                second.dispose()
            }
            morozActors[1] = null
        }
        // The timer listener is removed before stopping, so a pending tick can no longer bring out
        // slot 1.
        timer.event.remove(timerListener)
        if (timer.isRunning()) {
            timer.stop()
        }
    }

    fun setEnabled(value: Boolean) {
        if (enabled == value) {
            return
        }
        enabled = value
        // Disabling only stops the timer; actors still out stay until they exit, when exitListener
        // disposes them.
        if (!enabled) {
            if (timer.isRunning()) {
                timer.stop()
            }
            return
        }
        val info = host.welriVex.getContext().getLocation()
        currentCharacter = "claus"
        pendingCharacter = null
        if (info.isCis()) {
            currentCharacter = "moroz"
            pendingCharacter = "claus"
        }
        activate(0)
        // The timer is armed only when slot 1 is empty, so a second character already out is not
        // duplicated.
        if (pendingCharacter != null && morozActors[1] == null) {
            restartTimer()
        }
    }

    fun activate(index: Int) {
        // An actor already in the slot is reused and placed again; a new one is created only for
        // an empty slot.
        var moroz = morozActors[index]
        if (moroz == null) {
            moroz = createActor(index)
            morozActors[index] = moroz
        }
        placeAndRun(moroz)
    }

    companion object {
        private val DELAY_RANGE = RandomTimer(5000.0f, 300000.0f)
    }
}
