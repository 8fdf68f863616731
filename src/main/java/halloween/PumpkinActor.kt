/*
 * Jack-o'-lantern actor built from two sprite-tree pieces: a day sprite that is always shown, and
 * a night container whose body and innerGlow flicker like a candle. Colors come from the landscape
 * context for the actor's depth and are recomputed when the actor reaches the stage and on each
 * light change. While it is dark, a tap toggles the night lights with a switch sound; otherwise a
 * tap plays a random dog sound. tick animates the flicker only while the night container is
 * visible, which updateColors ties to darkness and lightsOn together.
 */
package halloween

import color.ColorTransformUtil
import util.DebugFlags
import ui.TouchController as TapHandler
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import errors.ErrorReporter as ErrorLog
import math.MathUtils as MathUtil
import random.Random
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayBounds
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import device.DeviceInfo as ScreenInfo
import sound.SoundSettings
import util.RandomUtils
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.abs

class PumpkinActor(landscapeView: LandscapeView) : LandscapeActor(landscapeView, DisplayObjectContainer()) {

    /**
     * flickerTime runs from 0 to flickerPeriod at flickerRate per unit of delta. The first cycle
     * uses period 1 and rate 0.001, so it lasts 1000 units.
     */
    private var flickerTime = 0f
    private val sounds = arrayOf("dog-05", "dog-06", "dog-08", "dog-10")

    private val daySprite: DisplayObject
    private val nightContainer: DisplayObjectContainer
    private val body: DisplayObject
    private val innerGlow: DisplayObject
    /**
     * Changed only by taps in the dark. By day the night art is hidden whatever this value is.
     */
    private var lightsOn = true

    private var flickerPeriod = 1f
    private var flickerRate = 0.001f

    private val colorTransform = ColorTransformUtil.create()
    private val lightColorTransform = ColorTransformUtil.create()
    private val localPoint = PixiPoint()
    private val touchHandler = TapHandler()

    private val touchListener = object : TapHandler.Callback {
        override fun onTouch(event: InteractionEvent) {
            toggleLights()
        }
    }

    private val contextListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            // Ignores context changes that arrive after disposal.
            if (isDisposed) {
                return
            }
            var delta = (e as DeltaEvent).delta as LandscapeContextDelta
            if (delta.all || delta.light) {
                updateColors()
            }
        }
    }

    init {
        this.name = "pumpkin"
        isInteractive = true
        val spriteTree = checkNotNull(landscapeView.landscape.spriteTree)
        daySprite = spriteTree.buildDisplayObject("PumpkinDay") as Sprite
        daySprite.name = "day"
        getContainer().addChild(daySprite)
        nightContainer = spriteTree.buildDisplayObject("PumpkinNight") as DisplayObjectContainer
        nightContainer.name = "night"
        getContainer().addChild(nightContainer)
        body = nightContainer.getChildByNameOrNull("body") as DisplayObject
        innerGlow = nightContainer.getChildByNameOrNull("innerGlow") as DisplayObject
        // Measured once the art is in: the bounds of what it draws.
        val bounds = DisplayBounds.compute(getContainer())
        val dim = PixiPoint(bounds.width, bounds.height)
        // width and height keep the art's true size; only the hit rectangle is enlarged below.
        this.width = dim.x
        this.height = dim.y
        // keep the hit area at least 30 density-independent pixels wide and high
        dim.x = MathUtil.max(dim.x, ScreenInfo.getDensity() * 30)
        dim.y = MathUtil.max(dim.y, ScreenInfo.getDensity() * 30)
        // Centered on the actor origin. For example, 20 by 40 art at density 2 gives a 60 by 60
        // hit area.
        hitRect = Rectangle(-dim.x / 2, -dim.y / 2, dim.x, dim.y)
        touchHandler.attach(this, touchListener)
        landscapeView.context.onChange.add(contextListener)
    }

    private fun toggleLights() {
        val context = landscapeView.context
        val dark = context.light.isDark()
        // In the dark a tap switches the lights; by day it only plays a random dog sound.
        if (dark) {
            lightsOn = !lightsOn
            updateColors()
            playSound("light_switch_1")
        } else {
            playSound(RandomUtils.pick(sounds))
        }
    }

    private fun playSound(name: String) {
        val landscapeView = landscapeView
        val context = landscapeView.context
        val sound = context.getSoundManager() ?: return
        // Only x is reset; the pan uses the actor origin's x within the landscape view,
        // mapped to [-1, 1] across the viewport width.
        localPoint.x = 0f
        val globalPoint = localToGlobal(localPoint)
        val pan = landscapeView.globalToLocal(globalPoint).x / landscapeView.getViewportWidth() * 2 - 1
        // Fixed at one twentieth of the settings volume, with no falloff by depth.
        val volume = SoundSettings.getVolume() * 0.05f
        sound.playSound("yolib/" + name, volume, pan)
    }

    private fun updateColors() {
        val landscapeView = landscapeView
        // A disposed view is an error in debug builds; otherwise the call quietly does nothing.
        if (landscapeView.isDisposed) {
            if (DebugFlags.isDebug) {
                throw RuntimeException("Landscape is already disposed, landscape=" + landscapeView.getLandscape())
            }
            return
        }
        val context = landscapeView.context
        val dark = context.light.isDark()
        val lightOn = dark && lightsOn
        var distance = distance
        // Falls back to worldZ over the camera focal length. If that is still unknown, it reports
        // the error and uses 1000 so colors can still be computed.
        if (java.lang.Float.isNaN(distance)) {
            if (landscapeView.hasCamera()) {
                val camera = landscapeView.getCamera()
                distance = worldZ / camera.focalLength
            }
            if (java.lang.Float.isNaN(distance)) {
                val exception = IllegalStateException("distance is NaN")
                ErrorLog.report(exception)
                distance = 1000f
            }
        }
        context.computeColorTransform(colorTransform, distance)
        context.computeColorTransform(lightColorTransform, distance, "light")
        // The day sprite always gets the ambient transform; the night art is recolored only while
        // it is visible.
        daySprite.setColorTransform(colorTransform)
        nightContainer.isVisible = lightOn
        if (lightOn) {
            nightContainer.setColorTransform(lightColorTransform)
        }
    }

    override fun doDispose() {
        landscapeView.context.onChange.remove(contextListener)
        touchHandler.dispose()
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateColors()
    }

    override fun tick(delta: Long) {
        super.tick(delta)
        if (!nightContainer.isVisible) return
        // candle flicker: pick a new random period and speed after each cycle
        flickerTime += flickerRate * delta
        if (flickerTime > flickerPeriod) {
            flickerTime = 0f
            // The period lands in 0.5..1 and is clamped to 1 for any draw of 0.625 or more. The
            // rate lands in 0.00005..0.00045.
            flickerPeriod = MathUtil.min(1.0, 0.5 + Random.nextFloat() * 0.8).toFloat()
            flickerRate = (0.05f + Random.nextFloat() * 0.4f) / 1000
        }
        // Triangle wave that is 0 at the start and end of the cycle and equals the period at its
        // middle.
        val flickerDalpha = flickerPeriod - abs(flickerTime - flickerPeriod / 2) * 2
        // At the peak of a period-1 cycle the body reaches 0.8 and the glow 1.2, clamped to 1. At
        // the ends of the cycle they drop to 0.2 and 0.4.
        body.alpha = MathUtil.min(1.0, 0.2 + flickerDalpha * 0.6).toFloat()
        innerGlow.alpha = MathUtil.min(1.0, 0.4 + flickerDalpha * 0.8).toFloat()
    }
}
