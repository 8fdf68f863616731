package yo.lib.gl.effects.valentine

import color.ColorUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.context.LandscapeContext

/** A heart of the Valentine's day that beats where it hangs, tinted as the landscape at its distance. */
class ValentineHeart(private val context: LandscapeContext, private val distance: Float) {
    val container = Container("valentineHeart")
    private var heart: DisplayObjectContainer? = null
    private var time = 0L

    private val tickListener = EventListener<Event> {
        val heart = heart ?: return@EventListener
        // The beat's clock runs only while a heart is attached. It goes on from where it stopped
        // after a new attach.
        time += context.engine.ticker.deltaMs
        // One beat a second: the heart swells by a tenth and settles.
        val beat = 1f + 0.1f * Math.max(0.0, Math.sin(time * 2 * Math.PI / 1000)).toFloat()
        heart.scaleX = beat
        heart.scaleY = beat
    }

    fun attach(dob: DisplayObjectContainer) {
        // Detaching first drops the earlier heart and keeps the tick listener from being added
        // twice.
        detach()
        heart = dob
        // Tinted before it is shown, so it never appears untinted.
        updateColors()
        container.addChild(dob)
        context.engine.ticker.onTick.add(tickListener)
    }

    /** Tints the heart as the landscape at its distance; called again whenever the light changes. */
    fun updateColors() {
        val heart = heart ?: return
        val ct = ColorUtils.create()
        context.computeColorTransform(ct, distance)
        heart.colorTransform = ct
    }

    fun detach() {
        val heart = heart ?: return
        context.engine.ticker.onTick.remove(tickListener)
        container.removeChild(heart)
        // An attached heart belongs to this object and is disposed here.
        heart.dispose()
        this.heart = null
    }
}
