package town.bike

import welrivex.man.Man
import welrivex.man.ManBody
import welrivex.man.ManScriptBase
import kotlin.random.Random
import rs.lib.mp.pixi.DisplayObject
import util.RandomUtils

class BikeRideBehavior(man: Man, private val bike: BikeView) : ManScriptBase(man) {

    /**
     * NaN means there is no limit, so onUpdate skips the clamp.
     */
    private var limitX = Float.NaN

    private lateinit var crankSprite: DisplayObject

    /**
     * A value of -1 means the timer is off, and onUpdate leaves it untouched.
     */
    private var pedalTimer = -1f
    private var pedalling = true


    private fun updateSound() {
        // Sound plays only while the behavior is active and he is pedalling.
        man.getSoundChannel().setEnabled(isActive() && pedalling)
    }


    private fun resetPedalTimer() {
        if (pedalling) {
            // Gives 2 to 8 seconds in milliseconds, for example 0.5 of the range gives 5000.
            pedalTimer = 1000 * RandomUtils.randomFloat(2f, 8f)
        } else {
            pedalTimer = 1000 * RandomUtils.randomFloat(2f, 8f)
        }
    }

    override fun onFinish() {
        if (disposed) {
            return
        }
        man.setLocked(false)
        man.exited()
    }


    fun onVisibilityChanged(visible: Boolean) {
        if (actor.isDisposed()) {
            return
        }
        updateSound()
    }


    override fun onStart() {
        man.setLocked(true)
        crankSprite = bike.getBikeSprite().getChildByName("shatun")
        val body = man.body as ManBody
        body.applyBikePose()
        updateSound()
        // The timer starts only on roughly 80% of starts, so some rides never toggle pedalling.
        if (Random.Default.nextDouble() < 0.8 && man.getBaseScale() > 0 * man.speedFactor * man.volume) {
            resetPedalTimer()
        }
    }


    override fun onUpdate(dt: Long) {
        actor.worldX += actor.vx * dt
        if (pedalling) {
            crankSprite.rotation += bike.wheelAngle * dt
        }
        if (pedalTimer != -1f) {
            pedalTimer -= dt
            if (pedalTimer < 0) {
                // Each expiry flips pedalling and schedules the next flip, so the phases alternate
                // for as long as the ride lasts.
                pedalling = !pedalling
                updateSound()
                resetPedalTimer()
            }
        }
        if (limitX.isNaN()) {
            return
        }

        // With direction 1 the position is clamped from below, and otherwise from above. The
        // callback runs after the position is clamped.
        if (actor.direction == 1) {
            if (actor.worldX < limitX) {
                actor.worldX = limitX
                onLimitReached()
            }
        } else {
            if (actor.worldX > limitX) {
                actor.worldX = limitX
                onLimitReached()
            }
        }
    }


    fun setLimitX(x: Float) {
        this.limitX = x
    }

    /** The ride ends at the limit. */
    private fun onLimitReached() = finish()
}
