/*
 * Animates each child of a container as a bulb, and shows the group only while night mode is set
 * and the light source reports on. Source changes, setColorTransform and setPlaying all lead to
 * refreshVisibility and updateLitState, which decide visibility and whether the tick listener is
 * attached. On each tick in styles 1 and 4, the shared phase is recomputed from the clock, and
 * every BulbItem reads it back through its controller. Styles 2 and 3 are drawn once, fully lit,
 * when the group turns active.
 */
package app.lighting

import kotlin.math.floor
import lights.LightsModel
import core.Logger
import core.Platform
import util.DebugFlags
import random.Random
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.time.Ticker

/**
 * Animates a container of bulb drawable objects.
 */
class BulbGroupController(
    private val container: DisplayObjectContainer,
    private val ticker: Ticker
) {
    private var source: LightsModel? = null
    private var playing = false
    private var active = false
    private var lit = false
    private var nightMode = false
    private var bulbs: MutableList<BulbItem>? = null
    /**
     * Holds the time since offset divided by DebugFlags.timeScale. Each BulbItem reads it on
     * update, and a phase of 0 makes every bulb fully lit.
     */
    var phase: Long = 0

    private var offset: Long = Platform.currentTime()
    var period: Float = 3500f
    var intensity: Float = 1f
    var speed: Float = 1f
    private var scale: Float = 1f
    var threshold: Float = 0.5f
    var glowStrength: Float = 0.6f

    private var style = 1

    init {
        container.visible = false
        container.interactive = false
    }

    private val stateListener = EventListener<Any> {
        refreshVisibility()
    }

    private val tickListener = EventListener<Event> {
        // updateLitState never subscribes styles 2 and 3, but setStyle does not unsubscribe, so
        // this check covers a style change made while subscribed.
        if (style == 3 || style == 2) {
            return@EventListener
        }
        updatePhase()
        populateBulbs()
    }

    private fun createBulb(c: DisplayObject): BulbItem {
        var color = pickColor()
        val bulb = BulbItem(this, c, color)
        bulb.setScale(scale)
        c.visible = true
        return bulb
    }

    private fun pickColor(): Int {
        val colorCount = bulbColors.size
        // A random float in [0,1) times the color count gives an index from 0 to colorCount - 1.
        val colorIndex = floor(colorCount * Random.nextFloat())
        var color = 0xFFFFFF
        when (style) {
            1,
            3 -> {
                color = bulbColors[colorIndex.toInt()]
            }
            4,
            2 -> {}
            else -> Logger.error("unexpected style value, style=$style")
        }
        return color
    }

    private fun populateBulbs() {
        if (style == 3 || style == 2) {
            phase = 0
        }
        var bulbs = bulbs
        // The list is built once, from the children present at the first activation. Each child
        // must be a DisplayObjectContainer or the cast throws. The scale and glowStrength values
        // are read only here.
        if (bulbs == null) {
            bulbs = ArrayList()
            for (i in 0 until container.children.size) {
                val c = container.getChildAt(i) as DisplayObjectContainer
                val visible = true
                c.visible = visible
                bulbs.add(createBulb(c))
            }
            this.bulbs = bulbs
        }
        val n = bulbs.size
        for (i in 0 until n) {
            bulbs[i].update()
        }
    }

    private fun updatePhase() {
        phase = ((Platform.currentTime() - offset) / DebugFlags.timeScale).toLong()
    }

    private fun refreshVisibility() {
        // A source must be set, because checkNotNull throws IllegalStateException when none is.
        val source = checkNotNull(source)
        val newActive = nightMode && source.isOn()
        // Nothing happens unless the state changes. On becoming active, the phase is refreshed and
        // every bulb is redrawn before the lit state is rechecked.
        if (active == newActive) return
        active = newActive
        container.visible = newActive
        if (active) {
            updatePhase()
            populateBulbs()
        }
        updateLitState()
    }

    private fun updateLitState() {
        // The listener is attached only while the group is active, playing and in an animated
        // style. It is added or removed only on a change, so it is never added twice.
        val newLit = active && playing && (style == 1 || style == 4)
        if (lit == newLit) return
        lit = newLit
        if (lit) {
            ticker.onTick.add(tickListener)
        } else {
            ticker.onTick.remove(tickListener)
        }
    }

    fun detach() {
        setSource(null)
        ticker.onTick.remove(tickListener)
    }

    fun setSource(controller: LightsModel?) {
        // an already set source is only unsubscribed, not replaced
        if (source != null) {
            source!!.onChange.remove(stateListener)
        } else {
            source = controller
            if (source != null) {
                source!!.onChange?.add(stateListener)
            }
            refreshVisibility()
        }
    }

    fun setPlaying(playing: Boolean) {
        if (this.playing == playing) return
        this.playing = playing
        updateLitState()
    }

    /**
     * This is the only place nightMode is set, so the group stays hidden until it is called with
     * true.
     */
    fun setColorTransform(v: FloatArray, nightMode: Boolean) {
        container.colorTransform = v
        this.nightMode = nightMode
        refreshVisibility()
    }

    fun setScale(f: Float) {
        scale = f
    }

    fun setStyle(value: Int) {
        style = value
    }

    companion object {
        private val bulbColors = intArrayOf(0xFFFFFF, 0xFFF600, 0x0091FF, 0x42FF61, 0xFFA422, 0xFF3434)
    }
}
