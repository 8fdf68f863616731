package wind

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import kotlin.math.PI
import kotlin.math.sin

/**
 * The wind that moves things in the landscape: the context's wind speed (m/s, signed by whether it
 * blows to the right or the left of the view), with gusts while it plays. Listeners of onChange
 * hear every change of the speed.
 */
class WindModel {
    val onChange = ChangeSignal()
    private var context: LandscapeContext? = null
    private var baseSpeed = 0f
    private var speed = 0f
    private var time = 0L
    private var playing = false

    /**
     * Only a change of everything, the weather or the wind makes it read the speed again.
     */
    private val onContextChange = EventListener<DeltaEvent> { event ->
        val delta = event.delta as LandscapeContextDelta
        if (delta.all || delta.weather || delta.wind) {
            readContext()
        }
    }

    private val onTick = EventListener<Event> {
        // This listener is on the ticker only while the model plays with a context. dispose takes
        // it off before the context is dropped.
        time += context!!.renderer.ticker.deltaMs
        update()
    }

    fun attachContext(context: LandscapeContext) {
        this.context = context
        context.onChange.add(onContextChange)
        readContext()
        // A model set playing before it was attached starts ticking here.
        if (playing) context.renderer.ticker.onTick.add(onTick)
    }

    fun attach(context: LandscapeContext) = attachContext(context)

    fun getSpeed(): Float = speed

    fun setPlay(play: Boolean) = setPlaying(play)

    fun setPlaying(playing: Boolean) {
        if (this.playing == playing) return
        this.playing = playing
        // Without a context only the flag is kept, and attachContext adds the tick later.
        val ticker = context?.renderer?.ticker ?: return
        if (playing) ticker.onTick.add(onTick) else ticker.onTick.remove(onTick)
    }

    private fun readContext() {
        val context = context ?: return
        // The wind blows from its direction: from the south-west half (180..360) it pushes to the right.
        val direction = context.windDirection()
        // A calm reads NaN, but its speed is 0 then, so the sign makes no difference.
        val sign = if (direction.isNaN() || direction >= 180f) 1f else -1f
        baseSpeed = context.getWindSpeed() * sign
        update()
    }

    /** Gusts swell and fade over about 7 seconds, up to a fifth of the speed. */
    private fun update() {
        // The factor runs from 0.8 to 1.2. At 1750 ms it peaks at 1.2, and at 5250 ms it falls to
        // 0.8.
        val gust = 1f + 0.2f * sin(time / 7000.0 * 2 * PI).toFloat()
        val newSpeed = baseSpeed * gust
        // An unchanged speed, such as a steady 0, tells no listener.
        if (newSpeed == speed) return
        speed = newSpeed
        onChange.dispatch(speed)
    }

    fun dispose() {
        // Stopped first, while the context still gives the ticker to take the tick off.
        setPlaying(false)
        context?.onChange?.remove(onContextChange)
        context = null
        onChange.clear()
    }

    /** Listeners are Kotlin functions, so a function reference added can be removed by an equal one. */
    class ChangeSignal {
        private val listeners = ArrayList<(Any?) -> Unit>()

        fun add(listener: (Any?) -> Unit) {
            // Adding a listener twice keeps one copy, so it is called once.
            if (listener !in listeners) listeners.add(listener)
        }

        fun remove(listener: (Any?) -> Unit) {
            listeners.remove(listener)
        }

        fun dispatch(value: Any?) {
            // Iterates over a copy, so a listener may add or remove listeners while it is being
            // called.
            for (listener in ArrayList(listeners)) listener(value)
        }

        fun clear() = listeners.clear()
    }
}
