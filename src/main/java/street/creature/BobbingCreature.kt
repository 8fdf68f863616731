package street.creature

import app.street.WelriVex
import creature.Creature
import sound.SoundManager
import math.MathUtils
import util.RandomUtils
import kotlin.math.abs

open class BobbingCreature(private val streetCreatureContext: StreetCreatureContext): Creature(streetCreatureContext) {
    private var baseY = 0f
    private var amplitude = 40f
    private var duration = 250f
    private var delay = 0f
    @JvmField
    var sounds: Array<String>? = null
    @JvmField
    var volume = 0.1f
    val welriVex: WelriVex
        get() = this.streetCreatureContext.welriVex
    private var running = false
    private var elapsed = 0f

    fun startBobbing() {
        // Calling again while a bob is running is ignored, so the rest height captured at the
        // start is kept and the cycle is not restarted.
        if (this.running) return
        this.baseY = this.worldY
        this.running = true
        this.elapsed = 0f
    }

    protected fun playSound() {
        val soundManager = this.landscapeView.context.getSoundManager() ?: return
        val sounds = this.sounds ?: return
        var volume = this.volume * SoundManager.generalVolume()
        if (!this.welriVex.frontZ.isNaN()) {
            // The volume falls off with the square of depth, full at the street's front: at twice
            // the front's depth it is a quarter.
            volume *= welriVex.frontZ * welriVex.frontZ / (worldZ * worldZ)
        }
        val sound = RandomUtils.pick(sounds)
        // Maps screenX to -1..1 across the view. On a 400-wide view, x 100 gives -0.5 and x 400
        // gives 1.
        val pan = landscapeView.toPan(landscapeView.toViewX(screenX))
        // The volume is clamped to 0..1 and the pan to -1..1 before playing.
        soundManager.play("yolib/" + sound, MathUtils.min(1.0.toFloat(), MathUtils.max(0.0.toFloat(), volume)), pan, 0)
    }

    override fun tick(dt: Long) {
        super.tick(dt)
        if (this.isDisposed) return
        if (!this.running) return
        this.elapsed += dt.toFloat()
        val x = this.elapsed - this.delay
        // While elapsed is still inside the delay, worldY is left untouched.
        if (x < 0) return
        val phase = x / this.duration
        // Once a full cycle has passed, worldY snaps back to the rest height and bobbing stops
        // until startBobbing is called again.
        if (phase > 1) {
            this.elapsed = 0f
            this.running = false
            this.worldY = this.baseY
            return
        }
        // Triangle wave: no offset at both ends, full amplitude at mid-phase
        val angle = 0.5f - abs(phase - 0.5f)
        // With amplitude 40, phase 0.25 gives 0.25 * 2 * 40 = 20 above base, and phase 0.5 gives
        // the full 40.
        this.worldY = this.baseY + angle * 2 * this.amplitude
    }

    fun setDuration(duration: Float) {
        this.duration = duration
    }

    fun setDelay(delay: Float) {
        this.delay = delay
    }

    fun setAmplitude(amplitude: Float) {
        this.amplitude = amplitude
    }
}
