/*
 * Brings a released creature back to groundY while rocking it a few degrees. Each tick advances a
 * phase, rebuilds the custom transform and moves worldY towards groundY; a locked creature also
 * drifts with the wind. It finishes on reaching groundY. Start and finish switch the dragging flag
 * and the custom transform, and finish restores the rotation.
 */
package creature

import kotlin.math.cos
import kotlin.math.sin
import rs.lib.mp.pixi.MatrixUtil

class SwayBehavior(creature: Creature, private val groundY: Float) : CreatureBehavior(creature) {
    private var phase = 0f
    private var angle = 0f
    private var originalRotation = Float.NaN

    /**
     * Scales first, then rotates around the pivot height by shifting it to the origin and back,
     * then moves to the screen position.
     */
    private fun applyTransform() {
        val pivotY = creature.pivot.y - creature.getPivotY()
        val m = creature.getCustomTransform() ?: throw IllegalStateException("Required value was null.")
        val tr = MatrixUtil
        tr.identity(m)
        tr.scale(m, creature.getScaleX(), creature.getScaleY())
        tr.translate(m, 0f, -pivotY)
        tr.rotate(m, sin(angle.toDouble()).toFloat(), cos(angle.toDouble()).toFloat())
        tr.translate(m, 0f, pivotY)
        tr.translate(m, creature.getScreenX(), creature.getScreenY())
        creature.customTransformUpdated()
    }

    override fun doFinish() {
        creature.setDragging(false)
        creature.setCustomTransform(null)
        creature.setRotation(originalRotation)
    }

    override fun doStart() {
        val armature = creature.body.armature ?: throw IllegalStateException("Required value was null.")
        val animation = armature.animation
        originalRotation = creature.getRotation()
        creature.setCustomTransform(MatrixUtil.create())
        animation.play("default")
        creature.setDragging(true)
        applyTransform()
    }

    override fun doTick(timeDelta: Long) {
        // Each second adds π to the phase; 16 ms adds about 0.050 rad.
        phase += (timeDelta * Math.PI / 1000 % Math.PI).toFloat()
        // The tilt swings between -5 and 5 degrees, about ±0.087 rad.
        angle = (sin(phase.toDouble()).toFloat() * 5 * Math.PI / 180f).toFloat()
        applyTransform()

        // Move towards groundY and stop once it is reached
        val sign = if (creature.getProjector() != null) -1f else 1f
        val dy = sign * 160f * creature.speedFactor * timeDelta.toFloat() / 1000f
        var newY = creature.getWorldY() + dy
        val isOffset = sign < 0
        val isUnder = newY < groundY
        // True once newY reaches or passes groundY in the direction of motion; newY then snaps to
        // groundY.
        val atLimit = isOffset == isUnder
        if (atLimit) {
            newY = groundY
        }
        creature.setWorldY(newY)
        if (creature.isLocked) {
            val windSpeed = (creature.landscapeView.getContext().getWindSpeed())
            // The drift is 0.4·wind² a second, with the wind's sign: wind 5 over 16 ms moves it
            // 0.16.
            var windDx = windSpeed * windSpeed * 0.4f * timeDelta.toFloat() / 1000f
            if (windSpeed < 0) windDx = -windDx
            creature.setWorldX(creature.getWorldX() + windDx)
        }
        if (atLimit) {
            finish()
        }
    }
}
