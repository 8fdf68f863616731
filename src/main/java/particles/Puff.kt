package particles

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import rs.lib.mp.time.Ticker
import util.RandomTimer
import kotlin.math.max
import kotlin.math.min

/**
 * A puff of smoke or steam: an emitter placed where the puffs come out (a chimney, a cylinder),
 * that sends particles of the texture into its display. The display stays where it is, so the
 * particles stay behind in the air as the emitter moves on. Each particle rises, drifts by the
 * offset, grows and fades out over its lifetime. The emitter runs on the stage's ticker while it is
 * on stage and playing.
 */
class Puff(private val texture: Texture, private val display: DisplayObjectContainer) : DisplayObject() {
    /** The size of the particles sent from now on, 1 the texture's own. */
    var particleScale = 1f
    /** The time between two particles, in ms; emitTimer adds a random pause to it. */
    var emitInterval = 200L
    /**
     * The random part of the gap between two particles, added to emitInterval each time one is
     * sent.
     */
    var emitTimer = RandomTimer(0f, 50f)
    /** How long a particle lives, in ms, in air of 15 degrees and warmer. */
    var lifetime = 2000L
    /** The size a particle starts at, as a part of particleScale; it grows to one more than that. */
    var radiusRange = RandomTimer(0.5f, 1f)
    /** How fast a particle rises, in pixels a ms at scale 1. */
    var speed = 0.05f
    /** How far a particle drifts over its lifetime, in the display's pixels. */
    var offsetX = 0f
    /**
     * Drift down the screen over a lifetime; the rise is taken off it separately in
     * updateParticle.
     */
    var offsetY = 0f
    private var emitting = false
    private var playing = true
    private var temperature = 15f
    /**
     * NaN: the rise has no cap.
     */
    private var riseHeight = Float.NaN
    /**
     * Ms left until the next particle is due; at 0 or below one is sent.
     */
    private var nextEmitTime = 0L
    private var ticker: Ticker? = null
    private val particles = ArrayList<Particle>()
    private val point = PixiPoint()

    /**
     * x and y are the emit point in the display's pixels; scale is the emitter's scaleX when it
     * was sent, kept for the particle's whole life.
     */
    private class Particle(val sprite: Sprite, val x: Float, val y: Float, val startScale: Float, val lifetime: Long, val scale: Float) {
        var age = 0L
    }

    /**
     * Off stage the ticker is null, so the delta is 0 and tick does nothing.
     */
    private val tickListener = EventListener<Event> { tick(ticker?.getDeltaMs() ?: 0L) }

    /** The display the particles are drawn in. */
    fun getDisplay(): DisplayObjectContainer = display

    /** Starts sending particles, the first one at once. */
    fun start() {
        // A due time of 0 makes the next tick send the first particle.
        nextEmitTime = 0L
        emitting = true
    }

    /**
     * Unlike start, this keeps the time already counted toward the next particle.
     */
    fun setEmitting(value: Boolean) {
        emitting = value
    }

    fun isEmitting(): Boolean = emitting

    /** While not playing, particles neither move nor are sent. */
    fun setPlay(value: Boolean) {
        playing = value
    }

    /** The air's temperature, in degrees (NaN: unknown): below 15 the puffs linger, up to twice as long at -15. */
    fun setTemperature(value: Float) {
        temperature = value
    }

    /** How high the particles rise at scale 1, in pixels; past it they only drift. NaN: no limit. */
    override fun setHeight(height: Float) {
        riseHeight = height
    }

    override fun getHeight(): Float = riseHeight

    override fun doStageAdded() {
        super.doStageAdded()
        val ticker = stage.ticker
        ticker.onTick.add(tickListener)
        this.ticker = ticker
    }

    override fun doStageRemoved() {
        // The ticker would otherwise keep calling an emitter that is off stage.
        ticker?.onTick?.remove(tickListener)
        ticker = null
        super.doStageRemoved()
    }

    private fun tick(deltaMs: Long) {
        // While paused or given no time, the particles keep their age and stay frozen in place.
        if (!playing || deltaMs <= 0L) {
            return
        }
        // A copy, as particles are removed while looping.
        for (particle in ArrayList(particles)) {
            particle.age += deltaMs
            if (particle.age >= particle.lifetime) {
                particles.remove(particle)
                particle.sprite.dispose()
                continue
            }
            updateParticle(particle)
        }
        // When emitting stops, the particles already sent still age and fade out.
        if (!emitting) {
            return
        }
        nextEmitTime -= deltaMs
        // A long frame sends several particles and carries the rest over. For example, with a
        // delta of 500, an interval of 200 and no random pause, it sends 3 and leaves 100.
        while (nextEmitTime <= 0L) {
            emit()
            nextEmitTime += emitInterval + emitTimer.random().toLong()
        }
    }

    /** A new particle where the emitter stands, seen from the display. */
    private fun emit() {
        point.x = 0f
        point.y = 0f
        // The emitter's origin, turned into the display's pixels; point is reused for each emit.
        display.globalToLocal(localToGlobal(point, point), point)
        val sprite = Sprite(texture)
        sprite.name = "puff"
        // Pivot at the centre, so the particle grows around its middle.
        sprite.pivotX = texture.width / 2f
        sprite.pivotY = texture.height / 2f
        display.addChild(sprite)
        // Cold air keeps the puffs longer: 1 at 15 degrees and up (or while unknown), 2 at -15 and below.
        val cold = if (temperature.isNaN()) 1f else 1f + min(1f, max(0f, (15f - temperature) / 30f))
        val particle = Particle(sprite, point.x, point.y, particleScale * radiusRange.random(), (lifetime * cold).toLong(), scaleX)
        particles.add(particle)
        // Placed at once, before it is first drawn.
        updateParticle(particle)
    }

    private fun updateParticle(particle: Particle) {
        // From 0 at birth to just under 1 at the end of its life.
        val progress = particle.age.toFloat() / particle.lifetime
        var rise = speed * particle.age
        if (!riseHeight.isNaN()) {
            rise = min(rise, riseHeight)
        }
        particle.sprite.x = particle.x + offsetX * progress
        // y grows downward, so the rise is subtracted; it is scaled like the emitter.
        particle.sprite.y = particle.y + offsetY * progress - rise * particle.scale
        // Grows from startScale to startScale + 1. For example, with a start of 0.5 it is at 1.0
        // halfway through, times the emitter's scale.
        particle.sprite.setScale((particle.startScale + progress) * particle.scale)
        particle.sprite.alpha = 1f - progress
    }

    override fun doDispose() {
        // The sprites live in the display, not in the emitter, so they are disposed here.
        for (particle in particles) {
            particle.sprite.dispose()
        }
        particles.clear()
        ticker?.onTick?.remove(tickListener)
        ticker = null
        super.doDispose()
    }
}
