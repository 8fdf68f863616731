/*
 * Replaces the "stub" sprite inside the "container" child with a randomly chosen poster sprite,
 * sized to cover the stub and clipped to its bounds, at distance 205. The poster is picked once
 * per attach. Colors come from the landscape context: snow and body take ground-level transforms,
 * and the poster box takes the "light" one. A location change or a color change recomputes only
 * the colors.
 */
package app.landscape.town

import util.DebugFlags
import kotlin.random.Random
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta as ContextDelta
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.core.LandscapePart

class PosterPart(path: String) : LandscapePart(path) {
    private var poster: Sprite? = null
    private var baseHeight = 0f
    private val clipRect = Rectangle()

    override fun doInit() {
        setDistance(205f)
    }

    override fun doAttach() {
        // Random.nextFloat() lies in [0,1), so n is 0 to 9 and, after the +1 below, the key runs
        // from "Poster1" to "Poster10"; the winter test flag fixes it at "Poster6".
        var n = (Random.nextFloat() * 10).toInt()
        if (DebugFlags.isWinterTest) {
            n = 5
        }
        n += 1
        val id = "Poster" + n
        val box = container.getChildByName("container") as DisplayObjectContainer
        val stub = box.getChildByName("stub") as Sprite
        poster = buildDobForKeyOrNull(id) as Sprite?
        if (poster == null) return
        baseHeight = stub.height
        val p = poster!!
        // Cover scaling first fits the poster to the stub's height and, if it would still be
        // narrower than the stub, fits the width instead. Example: stub 100×50 and poster 200×50
        // give scale 1, and the width of 200 stays above 100.
        var scale = baseHeight / p.height
        if (stub.width > p.width * scale) {
            scale = stub.width / p.width
        }
        p.scaleX = scale
        p.scaleY = scale
        // Shifts the poster left by a random share of how much wider it is than the stub, so the
        // clipped window shows a random slice of it.
        p.x = -Random.nextFloat() * (p.width - stub.width)
        p.y = stub.height/2f - p.height/2f
        // The single clipRect field is reused, set to the stub's size from 0,0 so that any part of
        // the poster outside the stub is hidden.
        box.clipRect = clipRect
        clipRect.setX(0f)
        clipRect.setY(0f)
        clipRect.setWidth(stub.width)
        clipRect.setHeight(stub.height)
        // Index 0 keeps the poster beneath the box's other children.
        box.addChildAt(p, 0)
        if (stub.parent != null) {
            box.removeChild(stub)
        }
        update()
    }

    override fun doDetach() {
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.locationChanged) {
            update()
        } else if (delta.colorsChanged) {
            updateColors()
        }
    }

    private fun updateColors() {
        val snow: DisplayObject? = container.getChildByNameOrNull("snow")
        if (snow != null) {
            val colorTransform = snow.requestColorTransform()
            context.computeColorTransform(colorTransform, 205f, "snow")
            snow.applyColorTransform()
        }
        container.getChildByName("body").let {
            val colorTransform = it.requestColorTransform()
            context.computeColorTransform(colorTransform, 205f)
            it.applyColorTransform()
        }
        container.getChildByName("container").let {
            val colorTransform = it.requestColorTransform()
            context.computeColorTransform(colorTransform, 205f, "light")
            it.applyColorTransform()
        }
    }

    private fun update() {
        updateColors()
    }

    companion object {
    }
}
