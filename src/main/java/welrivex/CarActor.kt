/*
 * Runs a road vehicle actor in a street scene. setLocation picks a lane segment, depth, direction
 * and screen x, then registers the actor with the scene and with the segment's road.
 * createHeadLights builds the optional head light and ground light mask, and updateColorTransform
 * tints the body, wheels, colour layers and lights by depth and by the context's light state.
 * Subclasses drive motion each frame with accelerateTowards and updateMotion, which shift screen
 * x, spin the wheels, keep the ground mask under the light and call exited past the screen bounds.
 * doDispose detaches the mask, leaves the road and releases the sound player.
 */
package welrivex

import color.ColorUtils
import kotlin.random.Random
import util.RandomUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiPoint
import rs.lib.mp.pixi.PixiUtil
import sound.SoundPlayer
import app.street.RoadLocation
import app.street.RoadSegment
import app.street.WelriVex
import util.DebugFlags
import math.MathUtils
import util.RandomTimer
import app.town.car.LaneArea as CarStreet

open class CarActor(@JvmField val welriVex: WelriVex, symbolName: String, private val baseScale2: Float) : WheeledActor(welriVex.view, welriVex.actorsSpriteTree.createSymbol(symbolName) as DisplayObject, baseScale2) {
    @JvmField
    var segment: RoadSegment? = null
    @JvmField
    protected var lightsOn = false
    private var headLight: DisplayObject? = null
    private var groundLightMask: DisplayObject? = null
    private var lightOffset: PixiPoint? = null
    @JvmField
    var tapSounds: Array<String>? = null
    @JvmField
    var fallbackSounds: Array<String>? = null
    private var soundPlayer: SoundPlayer? = null
    private var width = Float.NaN
    @JvmField
    var frontColorIndex = -1
    @JvmField
    var backColorIndex = -1
    @JvmField
    protected var epsilon = Float.NaN
    @JvmField
    protected var tempColorTransform = ColorUtils.create()
    @JvmField
    protected var colorTransform = ColorUtils.create()
    @JvmField
    protected var lightColorTransform = ColorUtils.create()
    /**
     * Scratch point used as both input and output of the coordinate conversions in
     * updateLightPositions.
     */
    private var tmpPoint = PixiPoint()
    /**
     * Stores the ground mask's offset from the head light in symbol units, multiplied by
     * vectorScale times baseScale2; for example x = 10 with scales 2 and 0.5 gives 10. lightOffset
     * is created on the first call.
     */
    protected fun setLightOffset(x: Float, y: Float) {
        val vectorScale = landscapeView.getVectorScale()
        val s: Float = this.baseScale2
        val scale: Float = vectorScale * s
        val offset = lightOffset ?: PixiPoint().also {
            lightOffset = it
        }
        offset.x = (x * scale)
        offset.y = (y * scale)
    }

    /**
     * Overwrites the width measured from the content in init, so getWidth reports this range from
     * then on.
     */
    protected fun setLightRange(w: Float) {
        width = (w * (landscapeView.getVectorScale() * baseScale2))
    }

    // Keeps the ground light mask, which lives in another container, under the head light.
    private fun updateLightPositions() {
        // Returns without change until createHeadLights has set both lights and setLightOffset has
        // run. The position goes through global coordinates so it holds whichever container is the
        // mask's parent.
        val light = headLight ?: return
        val offset = lightOffset ?: return
        val groundLightMask = groundLightMask ?: return
        tmpPoint.x=(light.x + offset.x)
        tmpPoint.y=(light.y + offset.y)
        val global = localToGlobal(tmpPoint, tmpPoint)
        val parent = groundLightMask.parent ?: throw IllegalStateException("Required value was null.")
        val local = parent.globalToLocal(global, global)
        groundLightMask.x = local.x
        groundLightMask.y = local.y
    }

    /**
     * With no tapSounds a null name is passed, so playSound falls back to fallbackSounds.
     */
    private fun playTapSound() {
        playSoundFullVolume(
            tapSounds?.let { RandomUtils.randomElement(it) }
        )
    }

    /**
     * A null name draws a random fallback sound; if fallbackSounds is also null, nothing plays.
     */
    fun playSound(sound: String?, volume: Float) {
        var name = sound
        if (name == null) {
            val sounds = fallbackSounds ?: return
            name = RandomUtils.randomElement(sounds)
        }
        startSound(name, volume)
    }

    protected fun playSoundFullVolume(sound: String?) {
        playSound(sound, 1f)
    }

    override fun isPlay(): Boolean {
        return super.isPlay()
    }

    /**
     * A held sound player follows the play flag: it is paused when play is false and play() is
     * called either way.
     */
    override fun setPlay(value: Boolean) {
        super.setPlay(value)
        val soundPlayer = soundPlayer
        if (soundPlayer != null) {
            soundPlayer.setPaused(!value)
            soundPlayer.play()
        }
    }

    /**
     * Undoes attachments in order: mask from its parent, actor from the segment's road, sound
     * player released, then the base disposal.
     */
    override fun doDispose() {
        val groundLightMask = groundLightMask
        if (groundLightMask != null) {
            val parent = groundLightMask.parent
            if (parent != null) {
                parent.removeChild(groundLightMask)
            }
            this.groundLightMask = null
        }
        val segment = segment
        if (segment != null) {
            segment.getRoad().removeActor(this)
            this.segment = null
        }
        val soundPlayer = soundPlayer
        if (soundPlayer != null) {
            soundPlayer.release()
            this.soundPlayer = null
        }
        super.doDispose()
    }

    /**
     * Range from which randomOffset is drawn, already scaled by vector scale.
     */
    private val offsetRange: RandomTimer
    private var bodyPart: DisplayObject? = null
    private var frontPart: DisplayObject? = null
    private var backPart: DisplayObject? = null
    private var colorLayer: DisplayObject? = null
    private var colorLayer2: DisplayObject? = null

    /**
     * The default range 0.08–0.15 becomes 0.16–0.30 at vector scale 2. The shared counter gives
     * each car a distinct name suffix. Body, colour-layer and other parts are looked up by name,
     * and missing ones stay null and are skipped later.
     */
    init {
        val vectorScale = landscapeView.getVectorScale()
        val sr = Companion.defaultOffsetRange
        this.offsetRange = RandomTimer(sr.getMin() * vectorScale, sr.getMax() * vectorScale)

        name = content.name + "-" + Companion.nameCounter
        Companion.nameCounter = Companion.nameCounter + 1
        this.width = PixiUtil.measureWidth(content)
        this.vx = 0f
        setProjector(welriVex.view.getProjector())
        setZOrderUpdateEnabled(true)
        this.epsilon = 1.0E-4f * landscapeView.getVectorScale()
        setMargin(500 * landscapeView.getVectorScale())
        this.bodyPart = getContainer().getChildByNameOrNull("body")
        this.frontPart = getContainer().getChildByNameOrNull("front")
        this.backPart = getContainer().getChildByNameOrNull("back")
        this.colorLayer = getContainer().getChildByNameOrNull("colorLayer")
        this.colorLayer2 = getContainer().getChildByNameOrNull("colorLayer2")
    }

    /**
     * Draws randomOffset only once; later calls keep the first value.
     */
    open fun initRandomOffset() {
        if (!randomOffset.isNaN()) return
        randomOffset = RandomUtils.randomInRange(offsetRange)
    }

    /**
     * Picks a street uniformly from carStreetIndices, which must be non-empty. A street with
     * exactly two lanes gives each lane a one-in-two chance; any other lane count always yields
     * the first lane.
     */
    fun randomLane(): RoadSegment {
        val streetIndices = welriVex.carStreetIndices
        val streetIndex = streetIndices[(Random.nextFloat() * welriVex.carStreetIndices.size).toInt()]
        var segments: Array<RoadSegment>
        val laneArea = welriVex.roads[streetIndex] as CarStreet
        segments = laneArea.lanes
        val index = if (segments.size == 2) if (Random.nextFloat() < 0.5) 0 else 1 else 0
        return segments.get(index)
    }

    /**
     * With fromEdge the car starts at a screen edge; otherwise at a random x between the
     * bounds.
     */
    fun randomiseLocation(fromEdge: Boolean, segment: RoadSegment? = null) {
        val location = RoadLocation()
        // A null segment means a random lane. Anchor 1 lets setLocation choose the edge from the
        // direction.
        val s = segment ?: randomLane()
        location.gate = s
        if (fromEdge) {
            location.anchor = 1
        } else {
            location.positionX = getLeftBound() + (getRightBound() - getLeftBound()) * Random.nextFloat()
        }
        setLocation(location)
    }

    /**
     * Only vector scale is applied here, not baseScale2. The new range affects only actors whose
     * randomOffset is still NaN.
     */
    protected fun setOffsetRange(min: Float, max: Float) {
        val vectorScale = landscapeView.getVectorScale()
        offsetRange.set(min * vectorScale, max * vectorScale)
    }

    /**
     * gate must be non-null, or checkNotNull throws. Moving to the segment already held returns at
     * once, so a new x or z is then ignored. Otherwise the actor leaves the scene and the old road
     * before re-registering at the end.
     */
    fun setLocation(loc: RoadLocation) {
        val v = checkNotNull(loc.gate)
        var x = loc.positionX
        val r = loc.anchor
        var z = loc.positionZ
        if (segment === v) return
        if (segment != null) {
            welriVex.removeActor(this)
            segment?.getRoad()?.removeActor(this)
        }
        segment = (v)
        if (randomOffset.isNaN()) {
            randomOffset = RandomUtils.randomInRange(offsetRange)
        }
        val k = Random.nextFloat()
        var dir = v.getIndex()
        // With the other traffic side the lane direction is mirrored.
        if (!DebugFlags.forceRightHandTraffic && !DebugFlags.ignoreTrafficSide) {
            if (welriVex.trafficSide == 1) {
                dir = MathUtils.oppositeDirection(dir)
            }
        }
        // A NaN depth is drawn between the segment's start and end; with start 10, end 20 and k
        // 0.3 this gives 13.
        if (z.isNaN()) {
            z = v.getStartPos() + (v.getEndPos() - v.getStartPos()) * k
        }
        setWorldZ(z)
        setDirection(dir)
        // Anchors 1 and 2 put the car at one of the screen edges.
        if (r == 1 || r == 2) {
            if (r == 1 && dir == 2) {
                x = getLeftBound()
            } else {
                x = getRightBound()
            }
        }

        setScreenX(adjustX(x))
        updateLightPositions()
        welriVex.addActor(this)
        v.getRoad().addActor(this)
        updateColorTransform()
    }

    /**
     * Hook for subclasses to shift the starting x; the identity here.
     */
    protected open fun adjustX(x: Float): Float {
        return x
    }

    /**
     * Taking the absolute scale keeps the width positive when the sprite is mirrored.
     */
    override fun getWidth(): Float {
        return width * kotlin.math.abs(getScaleX())
    }

    fun getOffsetRange(): RandomTimer {
        return offsetRange
    }

    /**
     * Light coordinates are in symbol units scaled by vectorScale times baseScale2. If the mask
     * symbol is null, the field stays null and updateLightPositions does nothing.
     */
    protected fun createHeadLights(x: Float, y: Float) {
        val vectorScale = landscapeView.getVectorScale()
        val s: Float = this.baseScale2
        val scale: Float = vectorScale * s
        val light = welriVex.actorsSpriteTree.createSymbol("HeadLight") as DisplayObject
        light.x=(x * scale)
        light.y=(y * scale)
        light.name = "head_light"
        headLight = (light)
        addChild(light)

        val groundLightMask = welriVex.actorsSpriteTree.createSymbol("GroundHeadLightMask")
        if (groundLightMask != null) {
            groundLightMask.name = "ground_light_mask"
            groundLightMask.setAlpha(0.5f)
            addChild(groundLightMask)
        }

        this.groundLightMask = (groundLightMask)
    }

    /**
     * Wheel references are found only after the base stage handling, which already runs a colour
     * update.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        attachParts(getContainer())
    }

    /**
     * Depth is worldZ divided by focal length and feeds both the plain and the "light" transforms.
     * Each colour layer gets its palette colour concatenated with the depth transform. Both layers
     * reuse one temporary transform, each applied before it is overwritten. The head light and
     * ground mask show only while lights are on; the rear light always takes the light transform.
     */
    override fun updateColorTransform() {
        val view = landscapeView
        val context = view.getContext()
        this.lightsOn = context.lightState.isLightOn()
        val z = getWorldZ() / view.getProjector().focalLength
        val colorTransform = colorTransform
        context.computeColorTransform(colorTransform, z)
        val lightColorTransform = lightColorTransform
        context.computeColorTransform(lightColorTransform, z, "light")
        bodyPart?.setColorTransform(colorTransform)
        frontPart?.setColorTransform(colorTransform)
        backPart?.setColorTransform(colorTransform)
        wheel1?.setColorTransform(colorTransform)
        wheel2?.setColorTransform(colorTransform)
        if (colorLayer != null) {
            val index1 = frontColorIndex
            val tempColorTransform = this.tempColorTransform
            ColorUtils.setColor(tempColorTransform, index1)
            ColorUtils.concat(tempColorTransform, colorTransform)
            colorLayer?.let { it.setColorTransform(tempColorTransform) }
        }
        if (colorLayer2 != null) {
            val index2 = backColorIndex
            val tempColorTransform2 = this.tempColorTransform
            ColorUtils.setColor(tempColorTransform2, index2)
            ColorUtils.concat(tempColorTransform2, colorTransform)
            colorLayer2?.let { it.setColorTransform(tempColorTransform2) }
        }
        headLight?.let {
            it.setVisible(lightsOn)
            it.setColorTransform(if (lightsOn) lightColorTransform else colorTransform)
        }

        getContainer().getChildByNameOrNull("rear_light")?.let {
            it.setColorTransform(lightColorTransform)
        }
        getContainer().getChildByNameOrNull("shadow")?.let {
            it.setColorTransform(colorTransform)
        }

        groundLightMask?.let {
            it.setVisible(lightsOn)
            it.setColorTransform(lightColorTransform)
        }
    }

    override fun onTapped() {
        playTapSound()
    }

    /**
     * Moves vx toward velocity by accel times delta without overshooting. Example: vx 2, target 5,
     * accel 4, delta 0.5: the step is 2 and (5 − 4) × 2 > 0, so vx becomes 4. On the next call the
     * step would overshoot, so vx is set to exactly 5. A NaN target is ignored.
     */
    protected fun accelerateTowards(delta: Float, velocity: Float, accel: Float) {
        if (velocity.isNaN()) return
        val vel = vx
        if (vel == velocity) return
        val sign = if (vel < velocity) accel else -accel
        var dxv = sign * delta
        if ((velocity - (vel + dxv)) * dxv > 0.0f) {
            vx = vel + dxv
        } else {
            vx = velocity
        }
    }

    /**
     * dx is the distance this frame, applied along the direction sign. Wheels turn by distance
     * times rotationFactor, that is distance over radius. exited is called once the new x passes
     * the bound on the side the car is heading.
     */
    protected fun updateMotion(delta: Float) {
        var dx = vx * delta
        val dir = getDirectionSign()
        val nx = getScreenX() + dx * dir
        setScreenX(nx)
        val wdx = dx * getRotationFactor()
        getWheel1Part()?.let {
            it.setRotation(it.getRotation() + wdx)
        }
        getWheel2Part()?.let {
            it.setRotation(it.getRotation() + wdx)
        }

        updateLightPositions()

        if ((dir > 0f) && (nx > getRightBound()) || (dir < 0) && (nx < getLeftBound())) {
            exited()
        }
    }

    /**
     * nameCounter is shared by every car; defaultOffsetRange is unscaled.
     */
    companion object {
        private var nameCounter = 0

        private val defaultOffsetRange: RandomTimer = RandomTimer(0.08f, 0.15f)
    }
}
