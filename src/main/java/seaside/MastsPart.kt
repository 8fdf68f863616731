/*
 * Sways each child of the masts container, rotating it by the sine of its own phase and bobbing it
 * 2 units around its resting y. Attaching records each child's resting y, a random start phase and
 * a speed. update then sets every amplitude to half the absolute wind speed, recolors the masts
 * for distance and runs the 33 ms timer only while playing with wind above 2. Full or wind changes
 * rerun update, while light changes only recolor.
 */
package seaside

import core.GlobalContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import kotlin.math.abs
import kotlin.random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import color.ColorUtils
import rs.lib.mp.pixi.DisplayObjectUtil as DisplayObjects
import rs.lib.mp.time.Timer
import yo.lib.mp.gl.landscape.core.Creature

class MastsPart : Creature("masts_mc") {
    private var masts: Array<MastState> = emptyArray()
    private val ticker = Timer(33)
    private var swayAngle = 0.034906585f // PI / 90

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            for (i in this@MastsPart.masts.indices) {
                val m = masts[i]
                // The phase advances by speed divided by GlobalContext.frameRateFactor and
                // restarts at 0 once it passes 2π.
                m.phase = m.phase + m.speed / GlobalContext.frameRateFactor
                if (m.phase > 6.283185307179586) {
                    m.phase = 0.0f
                }
                val sprite = m.dob
                // Amplitude is in degrees and is converted to radians: a wind of 10 gives an
                // amplitude of 5, so at most about 0.087 rad.
                sprite.rotation = (Math.sin(m.phase.toDouble()) * m.amplitude / 180.0 * 3.141592653589793).toFloat()
                sprite.y = (m.baseY + 2.0 * Math.sin(m.phase.toDouble())).toFloat()
            }
        }
    }

    override fun doAttach() {
        val container = this.container
        val size = container.children.size
        val tempList = ArrayList<MastState>()
        for (i in 0 until size) {
            val sprite = container.getChildAt(i)
            val mast = MastState(sprite)
            mast.baseY = sprite.y
            val rand = Random.Default
            mast.phase = (rand.nextFloat() * 3.141592653589793 * 2.0f).toFloat()
            // Speed is 1 to 1.25 times swayAngle, so the masts drift out of step with each other.
            mast.speed = this.swayAngle * (1.0f + rand.nextFloat() / 4.0f)
            tempList.add(mast)
        }
        masts = tempList.toTypedArray()
        this.update()
        this.ticker.onTick.addListener(tickListener)
    }

    override fun doDetach() {
        masts = emptyArray()
        ticker.onTick.removeListener(tickListener)
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.wind) {
            update()
            return
        }
        if (delta.light) {
            this.updateColors()
        }
    }

    private fun update() {
        val windSpeed = abs(this.context.windSpeed)
        val amp = windSpeed / 2

        for (m in masts) {
            m.amplitude = amp
        }
        updateColors()
        updateTickerState()
    }

    private fun updateColors() {
        val colorTransform = ColorUtils.create()
        val context = this.context
        val distance = Sea.distances[0]
        context.updateColorTransform(colorTransform, distance)
        for (m in masts) {
            DisplayObjects.setColorTransform(m.dob, colorTransform)
        }
    }

    override fun doPlay(value: Boolean) {
        updateTickerState()
    }

    private fun updateTickerState() {
        // At wind 2 or less the timer stops, and the masts hold their last pose.
        val active = this.isPlay() && abs(this.context.windSpeed) > 2.0f
        ticker.setRunning(active)
    }
}
