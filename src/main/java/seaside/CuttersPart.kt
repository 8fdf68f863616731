/*
 * Keeps cutters crossing the sea. On attach it spawns two cutters already mid-lane when the
 * temperature is known and not below zero. It then uses a one-shot timer to spawn one more cutter
 * after a random 5 to 30 seconds, and it reschedules after each spawn. The timer runs only while
 * playing and while the temperature is above zero. The special event w spawns a cutter at once.
 */
package seaside

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Timer
import util.RandomUtils
import yo.lib.mp.gl.landscape.core.Creature

class CuttersPart : Creature() {
    private val timer = Timer(1000L, 1)

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            check(isAttached) { "not attached" }
            val cutter = spawnCutter()
            cutter?.startMoving()
            this@CuttersPart.scheduleSpawn()
        }
    }

    fun getSea(): Sea = parent as Sea

    private fun spawnCutter(index: Int = -1): Cutter? {
        val i = if (index == -1) pickSpawnIndex() else index
        val cutter = Cutter(i)
        this.add(cutter)
        // A cutter whose sprite could not be built has no dob, so it is removed again and the
        // caller gets null.
        if (cutter.dob == null) {
            this.remove(cutter)
            return null
        }
        return cutter
    }

    fun removeCutter(cutter: Cutter) {
        cutter.dispose()
    }

    private fun pickSpawnIndex(): Int {
        // Gives about 20% lane 2, 10% lane 1 and 70% lane 0; for example, f = 0.25 picks lane 1.
        val f = Math.random().toFloat()
        if (f < 0.2f) {
            return 2
        }
        return if (f < 0.3f) 1 else 0
    }

    override fun doAttach() {
        spawnCutters()
        scheduleSpawn()
        this.timer.onTick.addListener(tickListener)
    }

    override fun doDetach() {
        this.removeAll()
        timer.onTick.removeListener(tickListener)
        this.timer.stop()
    }

    override fun doPlay(value: Boolean) {
        this.timer.setRunning(value)
        this.scheduleSpawn()
    }

    override fun doSpecialEvent(name: String): Boolean {
        if (name == "w") {
            spawnCutter()?.startMoving()
            return true
        }
        return false
    }

    private fun spawnCutters() {
        val temperature = this.context.weather.temperature.value
        if (temperature.isNaN() || temperature < 0.0f) {
            return
        }
        for (i in 0 until 2) {
            val cutter = spawnCutter()
            cutter?.startMoving(true)
        }
    }

    private fun scheduleSpawn() {
        // Stopping first means that a call made while paused or in cold weather leaves no spawn
        // pending.
        timer.stop()

        val temperature = this.context.weather.temperature.value
        if (this.isPlay() && temperature > 0.0f) {
            val delayMilliseconds = (RandomUtils.randomRange(5.0f, 30.0f) * 1000.0f).toLong()
            timer.setDelay(delayMilliseconds)
            this.timer.reset()
            if (this.isPlay()) {
                this.timer.start()
            }
        }
    }

    companion object
}
