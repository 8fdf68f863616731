/*
 * Tints one bulb from the controller's shared phase as a triangle wave. A random offset per bulb
 * shifts the wave so the bulbs do not pulse together.
 */
package app.lighting

import color.ColorTransformUtil
import random.Random
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.FrameSprite

class BulbItem(
    private val controller: BulbGroupController,

    private val displayObject: DisplayObject,

    private val color: Int
) {
    /**
     * NaN marks a bulb that has never been updated, so its first update computes its tint at once.
     */
    private var progress: Float = Float.NaN
    private var bulbChild: DisplayObject? = null
    private var glowChild: DisplayObject? = null
    private val randomOffset: Float

    init {
        var glowChild: DisplayObject? = null
        if (displayObject is DisplayObjectContainer) {
            displayObject.interactive = false
            bulbChild = displayObject.getChildByNameOrNull("bulb")
            glowChild = displayObject.getChildByNameOrNull("glow")
            if (glowChild != null) {
                // Glow strength is read only here, so a later change to glowStrength affects only
                // bulbs created afterwards.
                ColorTransformUtil.tint(glowChild.requestColorTransform(), 0xffffff, controller.glowStrength)
                glowChild.applyColorTransform()
            }
        }
        this.glowChild = glowChild
        if (displayObject is FrameSprite) {
            displayObject.setFrame(1)
        }

        // Zero strength leaves the bulb dark until its first update.
        ColorTransformUtil.tint(displayObject.requestColorTransform(), color, 0f)
        displayObject.applyColorTransform()
        randomOffset = Random.nextFloat()
    }

    fun setScale(f: Float) {
        displayObject.setScaleX(f)
        displayObject.setScaleY(f)
    }

    fun update() {
        // The speed is added on each call, and the tint is recomputed once the total reaches 1. A
        // speed of 0.25 recomputes every fourth call, and any speed of 1 or more recomputes on
        // every call.
        if (!progress.isNaN()) {
            progress += controller.speed
            if (progress < 1) return
        }
        progress = 0f
        val x = controller.phase.toDouble() / controller.period + randomOffset
        // For example, phase 875, period 3500 and offset 0.1 give x = 0.35 and r = |0.7 - 1| =
        // 0.3.
        var r = Math.abs(x % 1 * 2 - 1).toFloat()
        // a zero phase means full brightness
        if (controller.phase == 0L) r = 1f
        val threshold = controller.threshold
        // Values below the threshold become 0, and the rest are rescaled to 0..intensity. With
        // threshold 0.5, an r of 0.9 gives 0.8 × intensity.
        val t = if (r < threshold) 0f else controller.intensity * (r - threshold) / (1 - threshold)
        ColorTransformUtil.tint(displayObject.requestColorTransform(), color, t)
        displayObject.applyColorTransform()
    }
}
