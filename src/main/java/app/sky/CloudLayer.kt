/*
 * Keeps a cloud group sized to the layer and driven by the sky weather. Model deltas and
 * visibility changes reload cloud amount and speed for the current and next clouds modes from
 * templates, while onUpdate reapplies layout, move speed, tint and play state. A ticker listener
 * registered in the constructor advances the group by the ticker delta each frame, and doDispose
 * removes it. The ambience object is created when the layer is added to the stage and disposed
 * when it is removed.
 */
package app.sky

import color.ColorUtils
import color.ColorTransform
import util.DebugFlags
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.TextureAtlas
import skymodel.SkyModelDelta
import skyview.SkyLayer

class CloudLayer(sky: Sky, atlas: TextureAtlas) : SkyLayer(sky) {
    private var ambience: Ambience? = null
    private var spriteCount = 5
    private var spriteName = "cloud"
    /**
     * Kotlin initializes properties in declaration order, so spriteName and spriteCount must stay
     * declared above this line or the group would be built with default values.
     */
    private val cloudGroup = CloudGroup(atlas, spriteName, spriteCount)
    private var speed = 1f
    private val colorResult = ColorTransform()

    // Cloud parameters for each clouds mode
    private val templates: HashMap<String, CloudTemplate> by lazy<HashMap<String, CloudTemplate>> {
        val result = java.util.HashMap<String, CloudTemplate>()
        result["fair"] = CloudTemplate(10f, 0.075f)
        result["partlyCloudy"] = CloudTemplate(10f, 0.75f)
        result["mostlyCloudy"] = CloudTemplate(52f, 1.5f)
        result
    }
    private val tickListener: TickListener

    init {
        cloudGroup.setSize(1f, 4000f)
        cloudGroup.setColorTransforms(ColorTransforms.default())
        addChild(cloudGroup)
        tickListener = TickListener(sky, this)
        // The ticker holds this listener until doDispose removes it; without that removal the
        // group would keep ticking after disposal.
        sky.getLandscape().context.renderer.ticker.onTick.add(tickListener)
    }

    private fun getTemplate(id: String): CloudTemplate {
        val result = templates[id]
        if (result != null) return result
        throw RuntimeException("clouds template not found, cloudsMode=\"$id\"")
    }

    fun getAmbience() = ambience

    private fun updateClouds() {
        var weather = getLandscapeContext().weather.sky
        var value = weather.clouds.getValue()
        var cloudsNextValue = weather.cloudsNext.getValue()
        var clouds = 0f
        var cloudsNext = 0f
        var speed = 0f
        var speedNext = 0f
        // A null, "clear" or "overcast" mode leaves clouds and speed at 0, so that mode
        // contributes no moving clouds.
        if (value != null && value != "clear" && value != "overcast") {
            var template = getTemplate(value)
            clouds = template.clouds
            speed = template.speed
        }
        cloudGroup.setSpeed(speed)
        cloudGroup.setClouds(clouds)
        if (cloudsNextValue != null && cloudsNextValue != "clear" && cloudsNextValue != "overcast") {
            var template = getTemplate(cloudsNextValue)
            cloudsNext = template.clouds
            speedNext = template.speed
        }
        cloudGroup.setNextSpeed(speedNext)
        cloudGroup.setNextClouds(cloudsNext)
        // Equal modes force phase 0 whatever the weather reports; for example, "fair" to "fair"
        // never blends.
        val transitionPhase = if (value != cloudsNextValue) weather.getCloudsTransitionPhase() else 0f
        cloudGroup.setTransitionPhase(transitionPhase)
        cloudGroup.refresh()
        // Maps an ambience level of 0..1 to alpha 0.2..1.0; level 0.5 gives 0.6, so clouds never
        // vanish fully.
        cloudGroup.setAlpha(0.8f * getModel().getAmbienceLevel() + 0.2f)
    }

    private fun updateTint() {
        val color = getLandscapeContext().light.getColor()
        // The gradient is sampled at half the layer height into the reused colorResult, so no
        // transform is allocated per update.
        val colorTransform = getModel().getGradient().getColorAt(height / 2, colorResult)
        // A fully transparent sample becomes 0, passing no ambient color to the tint.
        var ambientColor = if (colorTransform.alpha == 0f) 0 else ColorUtils.withAlpha(colorTransform.color, colorTransform.alpha)
        ColorUtils.tint(cloudGroup.getColorTransform(), color, ambientColor)
        // The tint edits the group's transform in place, so it must be invalidated to be
        // reapplied.
        cloudGroup.invalidateColorTransform()
    }

    private fun updatePlay() {
        val play = isPlay()
        cloudGroup.setPlay(play)
        ambience?.setPlay(play)
    }

    override fun doDispose() {
        sky.getLandscape().context.renderer.ticker.onTick.remove(tickListener)
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        ambience = Ambience(this)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        ambience?.dispose()
    }

    fun getCloudGroup() = cloudGroup

    override fun isActive(): Boolean {
        if (!super.isActive()) return false
        return true
    }

    override fun onUpdate() {
        cloudGroup.setX(x)
        cloudGroup.setY(0f)
        cloudGroup.resize(width, height)
        // For example, time speed 3, this.speed 1 and a divisor of 2 give a move speed of 3*2*1/2
        // = 3.
        var speed = getLandscapeContext().getTimeSpeed() * 2 * this.speed / DebugFlags.speedDivisor
        cloudGroup.setMoveSpeed(speed)
        updateTint()
        updatePlay()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // This does nothing when isActive() already matches the new visibility; clouds are
        // reloaded only when the layer becomes visible.
        if (isActive() == visible) return
        super.onVisibilityChanged(visible)
        if (!visible) return
        updateClouds()
    }

    override fun onModelDelta(event: DeltaEvent) {
        var delta = event.delta as SkyModelDelta
        var contextDelta = delta.contextDelta
        // Cloud values are reloaded for any context change or full delta before deciding whether a
        // layout update is needed.
        if (contextDelta != null || delta.all) updateClouds()
        if (delta.all) {
            requestUpdate()
            return
        }
        if (contextDelta == null) return
        // Light changes need an update because the tint reads the light color; a weather-only
        // change requests one only while the group is visible.
        if (contextDelta.all || contextDelta.light) {
            requestUpdate()
        } else if (!contextDelta.weather || !cloudGroup.isVisible()) {
            return
        } else requestUpdate()
    }

    override fun onPlayChanged(play: Boolean) {
        updatePlay()
    }

    private class TickListener(sky: Sky, layer: CloudLayer) : EventListener<Event> {
        private var sky: Sky

        private var layer: CloudLayer

        init {
            this.sky = sky
            this.layer = layer
        }

        override fun onEvent(event: Event) {
            // The frame delta is read from the ticker, not from the event.
            var delta = sky.getLandscape().context.renderer.ticker.delta
            layer.getCloudGroup().tick(delta)
        }
    }
}
