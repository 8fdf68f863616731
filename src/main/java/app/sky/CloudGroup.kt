package app.sky

import random.Random
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextureAtlas
import kotlin.math.ceil

/**
 * Clouds drifting across an area: shapes drawn from the first spriteCount frames of the atlas's
 * spriteName, as many as cover `clouds` per cent of the area's width, in its upper half. Amount
 * and speed go from the current mode's to the next one's with the transition phase. While playing,
 * tick moves them by speed × move speed pixels a second; one that drifts out comes back on the
 * other side.
 */
class CloudGroup(atlas: TextureAtlas, spriteName: String, spriteCount: Int) : Container() {
    /**
     * Fewer frames than spriteCount just gives fewer shapes. With no frames the mean width is NaN,
     * which makes the count 0, so no cloud is made.
     */
    private val textures = atlas.getFrames(spriteName).take(spriteCount)
    private val meanWidth = textures.map { it.width }.average().toFloat()
    private val clouds = mutableListOf<Sprite>()
    private var areaWidth = 0f
    private var areaHeight = 0f
    private var amount = 0f
    private var nextAmount = 0f
    private var speed = 0f
    private var nextSpeed = 0f
    private var transitionPhase = 0f
    private var currentSpeed = 0f
    private var moveSpeed = 1f
    private var play = false
    private var colorTransforms = ColorTransforms.default()

    fun setSize(width: Float, height: Float) {
        areaWidth = width
        areaHeight = height
    }

    /** A new area: the clouds cover as much of it, those there keep their places and heights in it. */
    fun resize(width: Float, height: Float) {
        setSize(width, height)
        // Existing clouds keep their share of the free height. The count for the new width comes
        // from refresh.
        clouds.forEach { placeY(it) }
        refresh()
    }

    fun setColorTransforms(transforms: ColorTransforms) {
        colorTransforms = transforms
        invalidateColorTransform()
    }

    /** The transform, changed in place, is given to the group again. */
    fun invalidateColorTransform() {
        setColorTransform(colorTransforms.transform)
    }

    fun setClouds(value: Float) {
        amount = value
    }

    fun setNextClouds(value: Float) {
        nextAmount = value
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    fun setNextSpeed(value: Float) {
        nextSpeed = value
    }

    fun setTransitionPhase(value: Float) {
        transitionPhase = value
    }

    fun setMoveSpeed(value: Float) {
        moveSpeed = value
    }

    fun setPlay(value: Boolean) {
        play = value
    }

    /** Takes the amount and speed set: adds or removes clouds to cover the amount. */
    fun refresh() {
        // Both go linearly. Amount 20, next 60 and phase 0.25 give a cover of 30 per cent.
        val cover = amount + (nextAmount - amount) * transitionPhase
        currentSpeed = speed + (nextSpeed - speed) * transitionPhase
        // A cover of 30 per cent over 1000 px with a 150 px mean width gives 300 / 150 = 2 clouds.
        // Rounding up means any cover above 0 gives at least one.
        val count = if (cover <= 0f || areaWidth <= 0f) 0 else ceil(cover / 100f * areaWidth / meanWidth).toInt()
        while (clouds.size > count) {
            // Clouds are removed from the end, so the oldest ones stay.
            clouds.removeAt(clouds.size - 1).dispose()
        }
        while (clouds.size < count) {
            val cloud = Sprite(textures[Random.nextInt(textures.size)])
            cloud.name = "cloud"
            // This value scales the cloud's free height, so resize can place the cloud again at
            // the same share.
            cloud.data = Random.nextFloat()
            // The cloud starts anywhere from just off the left edge to the right edge.
            cloud.x = -cloud.width + Random.nextFloat() * (areaWidth + cloud.width)
            placeY(cloud)
            clouds.add(cloud)
            addChild(cloud)
        }
    }

    private fun placeY(cloud: Sprite) {
        // In a 400-high area, a 50-high cloud with data 0.5 sits at (200 - 50) × 0.5 = 75. A cloud
        // taller than half the area sits at 0.
        cloud.y = (cloud.data as Float) * (areaHeight / 2f - cloud.height).coerceAtLeast(0f)
    }

    fun tick(delta: Float) {
        if (!play) return
        // Speed 20 × move speed 1.5 × a 0.1 s delta moves the clouds 3 px.
        val dx = currentSpeed * moveSpeed * delta
        for (cloud in clouds) {
            cloud.x += dx
            // The jump is the area plus the cloud's width, so a cloud that leaves on one side
            // comes back just off the other, in either direction.
            if (cloud.x > areaWidth) cloud.x -= areaWidth + cloud.width
            if (cloud.x < -cloud.width) cloud.x += areaWidth + cloud.width
        }
    }
}
