package halloween

import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.actor.ActorEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.sin

/**
 * An apparition made of one symbol (the death figure, a ghost) that shows for its lifetime and then
 * tells onFinished. A fading one fades in from its start alpha and out again at the end; a still one
 * keeps its start alpha. One that is not static floats up and down around its height. An
 * autodisposed one disposes itself when it finishes.
 */
class Ghost(view: LandscapeView, symbol: DisplayObject, kind: String) :
    LandscapeActor(view, Container().also { it.addChild(symbol) }) {
    /** The screen height of the ground line under it. */
    @JvmField
    var baseY = 0f
    /** Milliseconds it shows. */
    @JvmField
    var lifetime = 5000f
    @JvmField
    var autodispose = false
    @JvmField
    var isStatic = true
    @JvmField
    var isFading = true
    @JvmField
    val onFinished = EventDispatcher<ActorEvent>()
    private var startAlpha = 0f
    private var elapsed = 0f
    private var startY = 0f
    private var running = false

    init {
        name = kind
    }

    fun setStartAlpha(alpha: Float) {
        startAlpha = alpha
    }

    fun start() {
        elapsed = 0f
        startY = worldY
        running = true
        content.alpha = startAlpha
    }

    override fun tick(deltaMs: Long) {
        super.tick(deltaMs)
        if (!running || isDisposed) return
        elapsed += deltaMs
        if (isFading) {
            val fade = minOf(FADE_MS, lifetime / 2)
            val k = minOf(elapsed, lifetime - elapsed).coerceAtLeast(0f) / fade
            content.alpha = startAlpha + (1 - startAlpha) * k.coerceAtMost(1f)
        }
        if (!isStatic) {
            worldY = startY + FLOAT_HEIGHT * landscapeVectorScale * sin(elapsed / FLOAT_PERIOD_MS * 2 * Math.PI).toFloat()
        }
        if (elapsed >= lifetime) {
            running = false
            onFinished.dispatch(ActorEvent("finished", this))
            if (autodispose && !isDisposed) dispose()
        }
    }

    private companion object {
        const val FADE_MS = 1500f
        const val FLOAT_HEIGHT = 10f
        const val FLOAT_PERIOD_MS = 3000f
    }
}
