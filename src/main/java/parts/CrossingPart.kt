package parts

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import util.RandomTimer
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A part that now and then sends one thing of its art symbol across the view (a bird, a balloon, a
 * plane): it waits a random pause in seconds, sends the actor from a random side at a random height
 * and speed, and when the actor has left the view, waits again. It waits only while it plays.
 */
open class CrossingPart(name: String, private val symbol: String) : LandscapePart(name) {
    /** Seconds between one crossing and the next. */
    open var pauseSeconds = RandomTimer(10f, 30f)
    protected var heightRange = RandomTimer(100f, 400f)
    protected var speedRange = RandomTimer(40f, 80f)
    var actor: LandscapeActor? = null
        private set
    /**
     * Counts down only while no actor is flying.
     */
    private var waitMs = 0L

    private val onTick = EventListener<Event> {
        // While not playing, the pause is frozen and the actor is not checked for leaving.
        if (isPlay) tick(context.stage.ticker.deltaMs)
    }

    override fun doAttach() {
        // Each attach starts with a fresh pause.
        waitMs = nextPauseMs()
        context.stage.ticker.onTick.add(onTick)
    }

    override fun doDetach() {
        context.stage.ticker.onTick.remove(onTick)
        // A later attach waits a new pause before the next crossing.
        actor?.dispose()
        actor = null
    }

    private fun tick(deltaMs: Long) {
        val current = actor
        if (current == null) {
            waitMs -= deltaMs
            // spawn sets a new pause itself if the symbol cannot be built.
            if (waitMs <= 0L) spawn()
            return
        }
        // Beyond the edge by its own width as well, where it comes in from.
        val margin = 200f * vectorScale + current.content.width
        // The actor is gone once it is past the left or right edge, or above the view's top.
        if (current.worldX < left - margin || current.worldX > right + margin || current.worldY < view.toContentY(0f) - margin) {
            current.dispose()
            actor = null
            // The next crossing waits a new pause from now.
            waitMs = nextPauseMs()
        }
    }

    /** The view's left and right edges in the content's pixels, which the actors cross. */
    protected val left: Float
        get() = view.toContentX(0f)
    protected val right: Float
        get() = view.toContentX(view.width)

    /**
     * The y in the content's pixels of a height in the landscape (down from its top to the view's
     * bottom), within the part of that the view shows: the fitted view cuts the landscape's top.
     */
    private fun skyY(height: Float): Float {
        val top = view.toContentY(0f)
        val bottom = view.toContentY(view.height)
        // Height 0 maps to the view's top, and a height equal to bottom maps to the bottom. For
        // example, with top 100 and bottom 800, a height of 400 gives 100 + 400 * 700 / 800 = 450.
        return top + height * (bottom - top) / bottom
    }

    /** The pause before the next crossing, in ms. */
    protected open fun nextPauseMs(): Long = (pauseSeconds.random() * 1000).toLong()

    /** The speed of the next crossing in units a second, at its height; negative goes left. */
    protected open fun nextSpeed(fromLeft: Boolean): Float = (if (fromLeft) 1f else -1f) * speedRange.random() * vectorScale

    protected open fun spawn() {
        val dob = buildDobForKeyOrNull(symbol)
        if (dob == null) {
            // With no art for the symbol there is no actor; it tries again after another pause.
            waitMs = nextPauseMs()
            return
        }
        val actor = LandscapeActor(view, Container())
        // It flies at its height in the sky, not on the street's ground.
        actor.projector = null
        actor.name = symbol
        (actor.content as Container).addChild(dob)
        // Either side, with an even chance.
        val fromLeft = random.Random.nextFloat() < 0.5f
        // It comes in from beyond the edge: its whole width out of the view.
        val margin = 150f * vectorScale + dob.width
        actor.vx = nextSpeed(fromLeft)
        // 1 when it flies left, 2 when it flies right.
        actor.direction = if (actor.vx < 0f) 1 else 2
        actor.setWorldPosition(if (fromLeft) left - margin else right + margin, skyY(heightRange.random() * vectorScale), 0f)
        container.addChild(actor)
        // The actor is recorded only once it is in the container.
        this.actor = actor
    }
}
